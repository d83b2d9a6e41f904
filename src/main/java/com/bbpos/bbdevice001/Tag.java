/*
 * An empty interface with no members; it only marks the types that implement it.
 */
package com.bbpos.bbdevice001;

interface Tag
{
	
}
