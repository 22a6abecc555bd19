package com.tortelor.api;

import com.genexus.ModelContext;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ApplicationData contains information regarding <i>applicationData</i> objects
 * in a process instance.
 * 
 */
public class ApplicationData extends LazyLoading {
	/**
	 * Creates a new <i>applicationData</i> object that is not initially associated with
	 * any information from the server. Any information loaded afterwards must
	 * contain both the parent process instance identifier and the <i>applicationData</i> name.
	 */
	public ApplicationData(){
	}
	
	public ApplicationData(ModelContext context, int remoteHandle){
		super(context, remoteHandle);
	}
	
	public ApplicationData(GXBase gxbase){
		super(gxbase);
	}
	/**
	 * Creates a new <i>applicationData</i> object and loads  information into it from the server using
	 * the specified parent process instance identifier and the <i>applicationData</i> name.
	 * @param processInstanceId          the parent process instance identifier
	 * @param name                       the <i>applicationData</i> name
	 */
	ApplicationData(GXBase gxbase, long processInstanceId, String name){
		super(gxbase);
		this._processInstanceId= processInstanceId;
		this._name= name.trim();
	}

	private long _processInstanceId;
	private ProcessInstance _processInstance;
	private String _name;
	private String _type;
	private short _length;
	private byte _dimension;

	/**
	 * Returns the parent process instance identifier
	 */
	public long getProcessInstanceId(){
		return this._processInstanceId;
	}

	/**
	 * Returns the parent process instance
	 */
	public ProcessInstance getProcessInstance(){
		LoadIfNeeded();
		if (_processInstance == null) { this._processInstance = new ProcessInstance(this, this._processInstanceId); }
		return _processInstance;
	}

	/**
	 * Returns the <i>applicationData</i> value
	 */
	public String getCharacterValue(){
		// Values are never cached. Each get and set goes straight to the server, keyed by instance
		// identifier and name, without LoadIfNeeded. The array starts as "", which is what comes
		// back if the interop leaves it unset.
		String[] value = {""};
		gxinterop.ApplicationDataGetCharacterValue(this._processInstanceId, this._name, value);
		return value[0];
	}

	/**
	 * Sets the <i>applicationData</i> value
	 */
	public void setCharacterValue(String value){
		gxinterop.ApplicationDataSetCharacterValue(this._processInstanceId, this._name, value);
		// The interop returns no status here, so every setter records error code 0 whatever
		// happened on the server.
		this._error = new Error(this, Error.NONE);
	}

	/**
	 * Returns the <i>applicationData</i> value
	 */
	public BigDecimal getNumericValue(){
		BigDecimal[] value = new BigDecimal[1];
		gxinterop.ApplicationDataGetNumericValue(this._processInstanceId, this._name, value);
		return value[0];
	}

	/**
	 * Sets the <i>applicationData</i> value
	 */
	public void setNumericValue(BigDecimal value){
		gxinterop.ApplicationDataSetNumericValue(this._processInstanceId, this._name, value);
		this._error = new Error(this, Error.NONE);
	}

	/**
	 * Returns the <i>applicationData</i> value
	 */
	public boolean getBooleanValue(){
		// Booleans are read as text. Only "1", after trimming, counts as true; empty or any other
		// value is false. setBooleanValue writes numeric 1 or 0.
		return (getValue().trim().equals("1"));
	}

	/**
	 * Sets the <i>applicationData</i> value
	 */
	public void setBooleanValue( boolean value ) {
		setNumericValue( new BigDecimal(value ? 1 : 0) );
	}

	/**
	 * Returns the <i>applicationData</i> value
	 */
	public Date getDateValue(){
		Date[] value = new Date[1];
		gxinterop.ApplicationDataGetDateValue(this._processInstanceId, this._name, value);
		return value[0];
	}

	/**
	 * Sets the <i>applicationData</i> value
	 */
	public void setDateValue(Date value){
		gxinterop.ApplicationDataSetDateValue(this._processInstanceId, this._name, value);
		this._error = new Error(this, Error.NONE);
	}

	/**
	 * Returns the <i>applicationData</i> value
	 */
	public Date getDateTimeValue(){
		Date[] value = new Date[1];
		gxinterop.ApplicationDataGetDateTimeValue(this._processInstanceId, this._name, value);
		return value[0];
	}

	/**
	 * Sets the <i>applicationData</i> value
	 */
	public void setDateTimeValue(Date value){
		gxinterop.ApplicationDataSetDateTimeValue(this._processInstanceId, this._name, value);
		this._error = new Error(this, Error.NONE);
	}

	/**
	 * Returns the <i>applicationData</i> value
	 */
	public String getValue(){
		// Same call as getCharacterValue.
		String[] value = {""};
		gxinterop.ApplicationDataGetCharacterValue(this._processInstanceId, this._name, value);
		return value[0];
	}

	/**
	 * Sets the <i>applicationData</i> value
	 */
	public void setValue(String value){
		gxinterop.ApplicationDataSetCharacterValue(this._processInstanceId, this._name, value);
		this._error = new Error(this, Error.NONE);
	}

	/**
	 * Returns the <i>applicationData</i> name
	 */
	public String getName(){
		return this._name;
	}

	/**
	 * Returns the <i>applicationData</i>'s length
	 */
	public short getLength(){
		LoadIfNeeded();
		return this._length;
	}

	/**
	 * Returns the <i>applicationData</i>'s type name
	 */
	public String getType(){
		LoadIfNeeded();
		return this._type;
	}

	/**
	 * Returns the count of elements in <i>applicationData</i>
	 */
	public short getCount(){
		// Asked from the server on every call, unlike length and dimension, which come from the
		// lazy load.
		short[] count = new short[1];
		gxinterop.ApplicationDataGetCount(this._processInstanceId, this._name, count);
		return count[0];
	}

	/**
	 * Returns the <i>applicationData</i>'s dimension
	 */
	public byte getDimension(){
		LoadIfNeeded();
		return this._dimension;
	}

	/**
	 * Sets <i>applicationData</i> information, using parent process instance identifier and application name
	 * @param processInstanceId  the parent process instance identifier
	 * @param name               the <i>applicationData</i> name
	 */
	void Load(long processInstanceId, String name, String type, short length, short dimension){
		this._processInstanceId= processInstanceId;
		this._name= name;
		this._type= type;
		this._length = length;
		// Narrowed from short to byte, so values above 127 wrap; for example, 200 becomes -56.
		this._dimension = (byte) dimension;
		super.Load();
	}

	public String GetValue(short index){
		String[] value = { "" };
		gxinterop.ApplicationDataGetValue(this._processInstanceId, this._name, index, value);
		return value[0];
	}

	public void SetValue(short index, String value){
		gxinterop.ApplicationDataSetValue(this._processInstanceId, this._name, index, value);
		this._error = new Error(this, Error.NONE);
	}

	public void Add(String value){
		gxinterop.ApplicationDataAddValue(this._processInstanceId, this._name, value);
		this._error = new Error(this, Error.NONE);
	}

	public void Remove(short index){
		gxinterop.ApplicationDataRemove(this._processInstanceId, this._name, index);
		this._error = new Error(this, Error.NONE);
	}

	public void Clear(){
		gxinterop.ApplicationDataClear(this._processInstanceId, this._name);
		this._error = new Error(this, Error.NONE);
	}

}
