/*
 * Three-valued state with the constants OK, Next and Cancel.
 */
package valneria.utils;

public enum DialogUtilis$IReqFullCallback$EState
{
	OK, 
	Next, 
	Cancel
}
