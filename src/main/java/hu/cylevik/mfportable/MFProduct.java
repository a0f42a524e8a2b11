/*
 * Serializable holder for one purchasable product's store data: id, type, display price,
 * micro-unit price and currency code as strings, title and description, plus an owned flag. The
 * constructor fills every field except owned, which starts false and changes only through
 * set_owned. The other members are plain getters and setters.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class MFProduct implements Serializable {
    /**
     * A fixed version id keeps serialized copies readable as long as the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
	private boolean _owned;
	private String _price;
	private String _price_currency_code;
	private String _title;
	private String _description;
	/**
	 * Kept as text exactly as passed in; nothing here converts it to a number.
	 */
	private String _price_amount_micros;
	private String _productID;
	private String _type;
	

	public MFProduct(String productID, String price, String type, String microprice, String curr, String title, String desc )
	{
		_owned = false;
		_productID = productID;
		_type = type;
		_price = price;
		_price_amount_micros = microprice;
		_price_currency_code = curr;
		_title = title;
		_description = desc;
	}


	public String get_description() {
		return _description;
	}



	public String get_price() {
		return _price;
	}



	public String get_price_amount_micros() {
		return _price_amount_micros;
	}



	public String get_price_currency_code() {
		return _price_currency_code;
	}



	public String get_productID() {
		return _productID;
	}



	public String get_title() {
		return _title;
	}



	public String get_type() {
		return _type;
	}



	public boolean is_owned() {
		return _owned;
	}



	public void set_description(String _description) {
		this._description = _description;
	}



	public void set_owned(boolean _owned) {
		this._owned = _owned;
	}



	public void set_price(String _price) {
		this._price = _price;
	}



	public void set_price_amount_micros(String _price_amount_micros) {
		this._price_amount_micros = _price_amount_micros;
	}



	public void set_price_currency_code(String _price_currency_code) {
		this._price_currency_code = _price_currency_code;
	}



	public void set_productID(String _productID) {
		this._productID = _productID;
	}



	public void set_title(String _title) {
		this._title = _title;
	}



	public void set_type(String _type) {
		this._type = _type;
	}	
}
