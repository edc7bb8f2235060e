package com.mirivo.audioreaderemv.actions;

/**
 * Actions by id: 1 swipe purchase (CVV, sale), 2 signature capture for an approved sale.
 */
public class Actions {

	public static final int SWIPE = 1;
	public static final int SIGN = 2;

	public static Action getAction(int id) {
		switch (id) {
			case SWIPE: return new SwipeAction(id);
			case SIGN: return new SignAction(id);
			default: throw new IllegalArgumentException("Accion desconocida: " + id);
		}
	}
}
