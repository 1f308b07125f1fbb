package com.pelletix.acrotracker.entity;

/**
 * Plain record of one stored injection. The setters do no checking, so any string or index is
 * stored as given.
 */
public class Injections {

	private String injectionsDate;

	private String injectionsDateDay;

	private String injectionsLocation;

	/**
	 * Both indexes and the id stay 0 until set.
	 */
	private int injection_Col_Index;

	private int injection_Row_Index;

	private long id;

	/**
	 * @return the injectionsDate
	 */
	public String getInjectionsDate() {
		return injectionsDate;
	}

	/**
	 * @param injectionsLocation
	 *            the injectionsLocation to set
	 */
	public void setInjectionsLocation(String injectionsLocation) {
		this.injectionsLocation = injectionsLocation;
	}

	/**
	 * @param injectionsDate
	 *            the injectionsDate to set
	 */
	public void setInjectionsDate(String injectionsDate) {
		this.injectionsDate = injectionsDate;
	}

	/**
	 * @return the injectionsDateDay
	 */
	public String getInjectionsDateDay() {
		return injectionsDateDay;
	}

	/**
	 * @param injectionsDateDay
	 *            the injectionsDateDay to set
	 */
	public void setInjectionsDateDay(String injectionsDateDay) {
		this.injectionsDateDay = injectionsDateDay;
	}

	/**
	 * @return the injection_Col_Index
	 */
	public int getInjection_Col_Index() {
		return injection_Col_Index;
	}

	/**
	 * @param injection_Col_Index
	 *            the injection_Col_Index to set
	 */
	public void setInjection_Col_Index(int injection_Col_Index) {
		this.injection_Col_Index = injection_Col_Index;
	}

	/**
	 * @return the injection_Row_Index
	 */
	public int getInjection_Row_Index() {
		return injection_Row_Index;
	}

	/**
	 * @param injection_Row_Index
	 *            the injection_Row_Index to set
	 */
	public void setInjection_Row_Index(int injection_Row_Index) {
		this.injection_Row_Index = injection_Row_Index;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		// This is the only place injectionsLocation is read, since the field has a setter but no
		// getter.
		return "Injections [injectionsDate=" + injectionsDate + ", injectionsDateDay=" + injectionsDateDay + ", injectionsLocation=" + injectionsLocation + ", injection_Col_Index="
				+ injection_Col_Index + ", injection_Row_Index=" + injection_Row_Index + ", id=" + id + "]";
	}

}
