package com.mirivo.audioreaderemv.actions;

import android.app.Activity;

import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataResult;

/**
 * A step of the card payment run on a screen; each action takes the form of execute it applies to.
 */
public abstract class Action {

	protected int id;
	protected boolean buildConfigDebug;

	public abstract String getName();

	public int getID() {
		return id;
	}

	public abstract void execute(Activity invoker, IHALReader reader);

	public abstract void execute(Activity invoker, IHALReader reader, TransactionData tdr, String email);

	public abstract void execute(Activity invoker, IHALReader reader, TransactionDataResult tdr, String email);
}
