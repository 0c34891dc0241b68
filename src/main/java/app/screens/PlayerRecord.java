package app.screens;

/**
 * Plain holder; string fields start empty rather than null, positionX at 100.
 */
public class PlayerRecord {
	public String id = "";
	public String type = "";
	public String shirtNumber = "";
	public String nationality = "";
	public int positionX = 100;
	public PlayerRecord() {
		
	}

	@Override
	public String toString(){
		return "RosaGiocatore{" +
				"m_sId='" + id + '\'' +
				", m_sTipo='" + type + '\'' +
				", m_sNumeroMaglia='" + shirtNumber + '\'' +
				", m_sNazionalita='" + nationality + '\'' +
				", m_iPosizioneX=" + positionX +
				'}';
	}
}
