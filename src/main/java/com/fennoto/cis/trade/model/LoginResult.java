/*
 * Login reply: status text, detail and an int sequenceNo that defaults to 0.
 */
package com.fennoto.cis.trade.model;

public class LoginResult extends FundsInfo {
	public String statusText;
	public String statusDetail;
	public int sequenceNo;
}
