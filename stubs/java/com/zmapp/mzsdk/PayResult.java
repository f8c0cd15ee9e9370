/* Stand-in for the MZ channel SDK's PayResult: the product paid for and the pass-through data. */
package com.zmapp.mzsdk;

public class PayResult {
	private final String productID;
	private final String productName;
	private final String extension;

	public PayResult(String productID, String productName, String extension) {
		this.productID = productID;
		this.productName = productName;
		this.extension = extension;
	}

	public String getProductID() {
		return productID;
	}

	public String getProductName() {
		return productName;
	}

	public String getExtension() {
		return extension;
	}
}
