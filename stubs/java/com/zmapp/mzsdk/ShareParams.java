/* Stand-in for the MZ channel SDK's ShareParams: the stand-in does not share, so it carries no data. */
package com.zmapp.mzsdk;

public class ShareParams {
}
