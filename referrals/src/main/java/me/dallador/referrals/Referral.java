/*
 * Serializable, immutable pair of the Referrer who received a referral and the Referrer who gave
 * it.
 */
package me.dallador.referrals;

import java.io.Serializable;

public class Referral implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Referrer reciever;
	private Referrer giver;

	
	public Referral(Referrer reciever, Referrer giver)
	{
		this.reciever = reciever;
		this.giver = giver;
	}

	public Referrer getReciever() 
	{
		return reciever;
	}

	public Referrer getGiver() 
	{
		return giver;
	}
}
