/*
 * Has no fields; its constructor accepts a ReaderController and keeps no reference to it.
 */
package com.bbpos.comm;

class ServiceHandle
{
	ServiceHandle(ReaderController controller) {
	}
}
