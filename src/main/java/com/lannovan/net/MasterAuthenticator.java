/*
 * Builds challenges that carry the simple-password method name followed by 16 random bytes. Both
 * answering and checking hand the whole challenge to SimplePasswordAuthenticator. A client answers
 * only challenges whose text equals that name. A server checks a response by computing the
 * expected answer itself with its stored password and comparing the two.
 */
package com.lannovan.net;

import com.lannovan.mlt.Language;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

/** The Authenticator of both ends of an {@link SSIPConnection}.  A
    challenge is {@code [int n][n bytes of text][key]}: the text names
    the method, which picks the authenticator that answers; the rest
    is a random key.  The only method is "SimplePassword 1.0", answered
    by {@link SimplePasswordAuthenticator} with MD5(key + password). */
public class MasterAuthenticator extends AuthenticatorAdapter
{
    static final String SIMPLE_PASSWORD = "SimplePassword 1.0";
    static final int KEY_LENGTH = 16;

    /**
     * Shared by all instances; only generateChallenge draws from it.
     */
    static SecureRandom random = new SecureRandom();

    /** The password; null or empty on a client means a dialog asks
	for it when the challenge comes. */
    byte password[];

    public MasterAuthenticator(byte pass[])
    {
	password = pass;
    }

    public byte[] generateResponse(byte challenge[])
    {
	String challengeText = Language.bytesToString(getChallengeStrFromChallenge(challenge));
	if (!challengeText.equals(SIMPLE_PASSWORD))
	    return new byte[0]; // no authenticator for this method
	if ((password == null) || (password.length == 0))
	    return new SimplePasswordAuthenticator().generateResponse(challenge);
	return new SimplePasswordAuthenticator(password).generateResponse(challenge);
    }

    public byte[] generateChallenge()
    {
	byte text[] = getStringBytes(SIMPLE_PASSWORD);
	byte key[] = new byte[KEY_LENGTH];
	random.nextBytes(key);
	// The layout is a 4-byte big-endian text length, the text, then the 16 key bytes, so the array
	// is 4 + text length + 16 bytes long and the two helpers below can split it again.
	ByteBuffer challenge = ByteBuffer.allocate(4+text.length+key.length);
	challenge.putInt(text.length);
	challenge.put(text);
	challenge.put(key);
	return challenge.array();
    }

    /** A server without a password accepts no client: its check
	would need the dialog of the client side. */
    public boolean verifyResponse(byte challenge[], byte response[])
    {
	if ((password == null) || (password.length == 0))
	    return false;
	byte expected[] = new SimplePasswordAuthenticator(password).generateResponse(challenge);
	// An empty expected answer never matches, so no response passes if the password authenticator
	// yields nothing; MessageDigest.isEqual is also false when the lengths differ.
	return (expected.length > 0) && MessageDigest.isEqual(expected, response);
    }

    /** The text part of the specified challenge. */
    static byte[] getChallengeStrFromChallenge(byte challenge[])
    {
	int n = ByteBuffer.wrap(challenge).getInt();
	byte result[] = new byte[n];
	System.arraycopy(challenge, 4, result, 0, n);
	return result;
    }

    /** The key part of the specified challenge. */
    static byte[] getKeyFromChallenge(byte challenge[])
    {
	// The key starts after the 4-byte length and the text, and runs to the end of the array.
	int off = 4+ByteBuffer.wrap(challenge).getInt();
	byte result[] = new byte[challenge.length-off];
	System.arraycopy(challenge, off, result, 0, result.length);
	return result;
    }

    /** The bytes of a text as both ends encode it. */
    static byte[] getStringBytes(String s)
    {
	return Language.stringToBytes(s);
    }
}
