package com.lannovan.net;

/** An Authenticator proves the client to the server when an {@link
    SSIPConnection} starts: the server sends a challenge, the client
    answers it and the server checks the answer. */
public interface Authenticator
{
    /** Client side: the response to the specified challenge. */
    byte[] generateResponse(byte challenge[]);

    /** Server side: a new challenge for a client. */
    byte[] generateChallenge();

    /** Server side: whether {@code response} answers {@code
	challenge}. */
    boolean verifyResponse(byte challenge[], byte response[]);
}
