package com.ZalteLor;

import android.graphics.Bitmap;

/**
 * One animated picture of the wallpaper. CubeEngine.update() steps it every 20 ms, so each time
 * in ms below becomes a step per frame.
 */
public class Elements {
	Bitmap b;
	float x, y;
	int startX, startY;
	int ugao, brzina;
	boolean bioNaEkranu, startBioNaEkranu;
	boolean kretanje, randomNastavak;
	boolean rotacijaF, smerRotacijePozitivan;
	float rotacija, startRotacija, brzinaRotacije;
	boolean scaleF, scaleTag;
	int scaleType;
	float scale, startScale, brzinaScale;
	boolean alfaF, alfaTag;
	int alfaType;
	int alfa, startAlfa, brzinaAlfa;
	boolean vremenskaPromena;
	int vremenskiPeriod, brzinaVremenskePromene;

	public Elements(Bitmap b) {
		this.b = b;
	}

	public void randomNastavak(boolean randomNastavak) {
		this.randomNastavak = randomNastavak;
	}

	/** Moves at brzina px a frame along ugao degrees, from (startX, startY). */
	public void kretanje(boolean kretanje, int ugao, int brzina, int startX,
			int startY, boolean bioNaEkranu) {
		this.kretanje = kretanje;
		this.ugao = ugao;
		this.brzina = brzina;
		this.startX = startX;
		this.startY = startY;
		x = startX;
		y = startY;
		this.bioNaEkranu = bioNaEkranu;
		startBioNaEkranu = bioNaEkranu;
	}

	/** Fades from startAlfa to 0 in ms. */
	public void alfa(boolean alfaF, int ms, int startAlfa, int alfaType) {
		this.alfaF = alfaF;
		this.startAlfa = startAlfa;
		this.alfaType = alfaType;
		alfa = startAlfa;
		brzinaAlfa = startAlfa * 20 / ms;
	}

	/** Grows from 0 to 1 in ms. */
	public void scale(boolean scaleF, int ms, float startScale, int scaleType) {
		this.scaleF = scaleF;
		this.startScale = startScale;
		this.scaleType = scaleType;
		scale = startScale;
		brzinaScale = 20f / ms;
	}

	/** Turns a full circle in ms. */
	public void rotacija(boolean rotacijaF, int ms, int startRotacija,
			boolean smerRotacijePozitivan) {
		this.rotacijaF = rotacijaF;
		this.startRotacija = startRotacija;
		this.smerRotacijePozitivan = smerRotacijePozitivan;
		rotacija = startRotacija;
		brzinaRotacije = 360f * 20 / ms;
	}
}
