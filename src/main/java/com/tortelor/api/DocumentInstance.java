package com.tortelor.api;

import com.genexus.ModelContext;

import java.util.ArrayList;
import java.util.Date;

/**
 * DocumentInstance contains information regarding <i>documentInstance</i> objects
 * defined in the process' current process definition.
 * 
 */
public class DocumentInstance extends LazyLoading {
    /**
	 * Creates a new <i>documentInstance</i> object that is not initially associated with
	 * any information from the server. Any information loaded afterwards must
	 * contain both the <i>documentInstance</i> identifier and version.
	 */
	public DocumentInstance(){
	}
	
	public DocumentInstance(ModelContext context, int remoteHandle){
		super(context, remoteHandle);
	}
	
	DocumentInstance(GXBase gxbase){
		super(gxbase);
	}

	/**
	 * Creates a new <i>documentInstance</i> object and loads  information into it from the server using
	 * the specified <i>documentInstance</i> identifier and version.
	 * @param id                         the <i>documentInstance</i> identifier
	 * @param version                    the <i>documentInstance</i> version
	 */
	DocumentInstance(GXBase gxbase, long id, int version){
		super(gxbase);
		this._id = id;
		this._version = version;
	}

	/**
	 * Returns the <i>documentInstance</i> identifier
	 */
	public long getId(){
		return this._id;
	}

	/**
	 * Returns the <i>documentInstance</i> version
	 */
	public int getVersion(){
		return this._version;
	}

	/**
	 * Returns the versions collection for this document instance.
	 */
	public ArrayList getVersions(){
		// Fetched once and cached until the next Load or Invalidate. The cached collection itself
		// is returned rather than a toList result, so changes to the returned list are seen by
		// later calls.
		if (this._versions == null) this._versions = gxinterop.DocumentInstanceGetVersions(this);
		return this._versions;
	}

	/**
	 * Returns the <i>documentInstance</i>'s name
	 */
	public String getName(){
		LoadIfNeeded();
		return this._name;
	}

	/**
	 * Renames the <i>documentInstance</i>
	 */
	public void setName(String name){
		if (gxinterop.DocumentInstanceRename(this, name) == Error.NONE) this._name = name;
	}

	/**
	 * Returns the creation date for this document instance
	 */
	public Date getCreated(){
		LoadIfNeeded();
		return this._created;
	}

	/**
	 * Returns the last update date for this document instance
	 */
	public Date getUpdated(){
		LoadIfNeeded();
		return this._updated;
	}

	/**
	 * Returns the comment belonging to this document instance
	 */
	public String getComments(){
		LoadIfNeeded();
		return this._comments;
	}

	/**
	 * Returns the name of the state associated with this document instance
	 */
	public String getState(){
		LoadIfNeeded();
		return this._state;
	}

	/**
	 * Returns user that checked out this document instance, if any
	 */
	public User getCheckedOutBy(){
		LoadIfNeeded();
		return this._checkedOutBy;
	}

	/**
	 * Returns date at which the document was checked out, if any
	 */
	public Date getCheckedOutAt(){
		LoadIfNeeded();
		return this._checkedOutAt;
	}

	/**
	 * Returns the document definition associated with this document instance
	 */
	public DocumentDefinition getDocumentDefinition(){
		LoadIfNeeded();
		return this._documentDefinition;
	}

	public long getDocumentDefinitionId(){
		LoadIfNeeded();
		return this._documentDefinitionId;
	}

	/**
	* Returns the author of this document instance
	*/
	public User getAuthor(){
		LoadIfNeeded();
		return this._author;
	}

	/**
	* Returns the digital signature associated to this document instance
	*/
	public String getDigitalSignature(){
		LoadIfNeeded();
		return this._digitalSignature;
	}

	private long _id;
	private int _version;
	private DocumentInstanceCollection _versions;
	private String _name;
	private String _comments;
	private Date _created;
	private Date _updated;
	private Date _checkedOutAt;
	private User _checkedOutBy;
	private String _state;
	private DocumentDefinition _documentDefinition;
	private long _documentDefinitionId;
	private User _author;
	private String _digitalSignature;
	private AttributeCollection _extendedAttributes;

	/**
	 * The cached versions belong to the document and version they were fetched for, so they are
	 * dropped with the loaded fields.
	 */
	void Invalidate(){
		this._versions = null;
		super.Invalidate();
	}

	boolean Load(){
		gxinterop.DocumentInstanceLoad(this);
		return super.Load();
	}

	/**
	 * Loads <i>documentInstance</i> information from the server, using the document instance identifier and version
	 * @param id					  the document instance identifier
	 * @param version                 the document instance version
	 */
	public void Load(long id, int version){
		// Only sets the keys and invalidates. The fetch waits for the next getter.
		this._id = id;
		this._version = version;
		Invalidate();
	}

	void Load(long id, int version, String name, String state, String authorId, Date created, Date updated, long documentDefinitionId, String checkedOutBy, Date checkedOutAt, String comments, String digitalSignature){
		this._id= id;
		this._version= version;
		// name, state and comments are trimmed, so they must not be null. The digital signature is
		// stored as given.
		this._name= name.trim();
		this._state= state.trim();
		// Author and checked-out user are always wrapped in User objects, so after a load
		// getCheckedOutBy is never null, even when nobody has the document checked out.
		this._author= new User(this, authorId);
		this._created = created;
		this._updated = updated;
		this._documentDefinitionId = documentDefinitionId;
		// Built from the identifier only, with no server load here.
		this._documentDefinition = new DocumentDefinition(this, documentDefinitionId);
		this._checkedOutBy = new User(this, checkedOutBy);
		this._checkedOutAt = checkedOutAt;
		this._comments = comments.trim();
		this._digitalSignature = digitalSignature;
		super.Load();
	}

	public String Read(User user, Workitem workitem, String targetDirectory){
		String[] file = new String[1];
		// The file path comes back in a one-element array and stays null if the interop does not
		// fill it.
		short error = gxinterop.DocumentInstanceRead(this, user, workitem, targetDirectory, file);
		this._error = new Error(this, error);
		return file[0];
	}

	public void CheckIn(User user, Workitem workitem, String file){
		short error = gxinterop.DocumentInstanceCheckIn(this, user, workitem, file);
		// Check-in, check-out, undo and remove all invalidate even when the interop reports an
		// error, so state and checkout fields reload on the next access.
		this.Invalidate();
		this._error = new Error(this, error);
	}

	public String CheckOut(User user, Workitem workitem, String targetDirectory){
		String[] file = new String[1];
		short error = gxinterop.DocumentInstanceCheckOut(this, user, workitem, targetDirectory, file);
		this.Invalidate();
		this._error = new Error(this, error);
		return file[0];
	}

	public void UndoCheckOut(User user){
		short error = gxinterop.DocumentInstanceUndoCheckOut(this, user);
		this.Invalidate();
		this._error = new Error(this, error);
	}

	public void Remove(User user){
		short error = gxinterop.DocumentInstanceRemove(this, user);
		this.Invalidate();
		this._error = new Error(this, error);
	}

	public void Share(ProcessInstance processInstance){
		// Share does not invalidate, so cached fields stay as they were.
		short error = gxinterop.DocumentInstanceShare(this, processInstance);
		this._error = new Error(this, error);
	}

}
