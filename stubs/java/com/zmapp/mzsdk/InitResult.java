/* Stand-in for the MZ channel SDK's InitResult: the stand-in's init carries no data. */
package com.zmapp.mzsdk;

public class InitResult {
}
