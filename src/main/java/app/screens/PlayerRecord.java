package app.screens;

/**
 * Plain holder; string fields start empty rather than null, positionX at 100.
 */
public class PlayerRecord {
	public String id = "";
	/**
	 * The player's full name, as shown in the list.
	 */
	public String fullName = "";
	public String shortName = "";
	public String shirtNumber = "";
	public String nationality = "";
	/**
	 * Role: 1 goalkeeper, 2 defender, 3 midfielder, 4 forward, 5 coach.
	 */
	public int positionX = 100;
	public PlayerRecord() {
		
	}

	@Override
	public String toString(){
		return "RosaGiocatore{" +
				"m_sId='" + id + '\'' +
				", m_sTipo='" + fullName + '\'' +
				", m_sNumeroMaglia='" + shirtNumber + '\'' +
				", m_sNazionalita='" + nationality + '\'' +
				", m_iPosizioneX=" + positionX +
				'}';
	}
}
