/*
 * Plain holder for one item's product id, price, title, order id, account and currency code, each
 * reached through a matching setter and getter.
 */
package com.evreza.vending.util;

public class IabServerToken {

	/**
	 * Every field stays null until its setter is called, so callers must handle null from any
	 * getter.
	 */
	String m_ProductID = null;
	String m_Price = null;
	String m_Title = null;
	String m_OrderID = null;
	String m_Account = null;
	String m_CurrencyCode = null;

	public void SetProductID(String productID){

		m_ProductID = productID;
	}

	public void SetPrice(String price){

		m_Price = price;
	}

	public void SetTitle(String title){

		m_Title = title;
	}

	public void SetOrderID(String orderID){

		this.m_OrderID = orderID;
	}

	public void SetAccount(String account){

		this.m_Account = account;
	}

	public void SetCurrencyCode(String currencyCode){

		this.m_CurrencyCode = currencyCode;
	}

	public String GetProductID(){

		return m_ProductID;
	}

	public String GetPrice(){

		return m_Price;
	}

	public String GetTitle(){

		return m_Title;
	}

	public String GetOrderID(){

		return m_OrderID;
	}

	public String GetAccount(){

		return m_Account;
	}

	public String GetCurrencyCode(){

		return m_CurrencyCode;
	}
};
