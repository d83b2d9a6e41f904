/*
 * Common base of the byte writers: each subclass implements send for one byte array, and
 * implements reset.
 */
package com.bbpos.comm;

abstract class OutputWriter
{
	protected abstract void reset();

	protected abstract void send(byte[] data);
}
