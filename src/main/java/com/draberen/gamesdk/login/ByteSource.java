/*
 * Abstract byte reader: subclasses supply read and advance over the public data array and its
 * offset.
 */
package com.draberen.gamesdk.login;

abstract class ByteSource {
	public byte[] data;
	public int offset;

	public abstract boolean read(byte[] out, int offset, int len);

	public abstract int advance(int n);

}
