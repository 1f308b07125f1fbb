package com.pelletix.acrotracker.entity;

/**
 * Holds five symptom scores and the date string they belong to.
 */
public class Symptoms {

	/**
	 * Every score starts at -1 rather than 0, so an unset score can be told apart from a score of
	 * 0.
	 */
	private int fatigue = -1;

	private int headAche = -1;

	private int jointPain = -1;

	private int sweating = -1;

	private int swelling = -1;
	/**
	 * Unlike the scores, the date has no default and stays null until set.
	 */
	private String symptomsDate;

	/**
	 * @return the fatigue
	 */
	public int getFatigue() {
		return fatigue;
	}

	/**
	 * @param fatigue
	 *            the fatigue to set
	 */
	public void setFatigue(int fatigue) {
		this.fatigue = fatigue;
	}

	/**
	 * @return the headAche
	 */
	public int getHeadAche() {
		return headAche;
	}

	/**
	 * @param headAche
	 *            the headAche to set
	 */
	public void setHeadAche(int headAche) {
		this.headAche = headAche;
	}

	/**
	 * @return the jointPain
	 */
	public int getJointPain() {
		return jointPain;
	}

	/**
	 * @param jointPain
	 *            the jointPain to set
	 */
	public void setJointPain(int jointPain) {
		this.jointPain = jointPain;
	}

	/**
	 * @return the sweating
	 */
	public int getSweating() {
		return sweating;
	}

	/**
	 * @param sweating
	 *            the sweating to set
	 */
	public void setSweating(int sweating) {
		this.sweating = sweating;
	}

	/**
	 * @return the swelling
	 */
	public int getSwelling() {
		return swelling;
	}

	/**
	 * @param swelling
	 *            the swelling to set
	 */
	public void setSwelling(int swelling) {
		this.swelling = swelling;
	}

	public String getSymptomsDate() {
		return symptomsDate;
	}

	public void setSymptomsDate(String symptomsDate) {
		this.symptomsDate = symptomsDate;
	}

	@Override
	public String toString() {
		return "Symptoms [fatigue=" + fatigue + ", headAche=" + headAche + ", jointPain=" + jointPain + ", sweating=" + sweating + ", swelling=" + swelling + ", symptomsDate=" + symptomsDate
				+ "]";
	}


}
