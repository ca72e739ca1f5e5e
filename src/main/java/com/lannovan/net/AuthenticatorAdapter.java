/*
 * Gives every Authenticator method a default that admits no one: empty challenge and response, and
 * a verification that is always false, so a subclass that overrides only one side stays closed on
 * the other.
 */
package com.lannovan.net;

/** An {@link Authenticator} that does nothing: it answers every
    challenge with no bytes, sends an empty challenge and accepts no
    response.  Subclasses override the side they serve. */
public class AuthenticatorAdapter implements Authenticator
{
    public byte[] generateResponse(byte challenge[])
    {
	return new byte[0];
    }

    public byte[] generateChallenge()
    {
	return new byte[0];
    }

    public boolean verifyResponse(byte challenge[], byte response[])
    {
	return false;
    }
}
