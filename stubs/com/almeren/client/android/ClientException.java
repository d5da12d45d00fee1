package com.almeren.client.android;

/**
 * Stand-in for the analytics agent's checked error.
 */
public class ClientException extends Exception {
}
