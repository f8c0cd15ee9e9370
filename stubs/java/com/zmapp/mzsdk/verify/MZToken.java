/* Stand-in for the MZ channel SDK's MZToken: the stand-in never authenticates through it, so it carries no data. */
package com.zmapp.mzsdk.verify;

public class MZToken {
}
