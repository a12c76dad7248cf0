/*
 * Mutable holder of nine string fields; each setter overwrites one field and each getter returns
 * it, with no validation and no link between fields.
 */
package com.evreza.vending.util;

public class IabServerData
{
	String app_type;
	String platform;
	String productId;
	String user;
	String timeToken;
	String payLoad;
	String orderID;
	String price;
	String title;
	
	/**
	 * Every field starts as an empty string, so getters return "" rather than null until a setter
	 * stores something else; passing null to a setter does store null.
	 */
	public IabServerData()
	{
		app_type = "";
		platform = "";
		productId = "";
		user = "";
		timeToken = "";
		payLoad = "";
		orderID = "";
		price = "";
		title = "";
	}
	
	public void SetAppType(String Type)
	{
		app_type = Type;
	}
	
	public void SetOrderID(String ID)
	{
		orderID = ID;
	}
	
	public void SetPlatForm(String pform)
	{
		platform = pform;
	}
	
	public void SetProductID(String ID)
	{
		productId = ID;
	}
	
	/**
	 * Writes the field named user, which GetAccount reads back.
	 */
	public void SetAccount(String uName)
	{
		user = uName; 
	}
	
	public void SetTimeToken(String token)
	{
		timeToken = token; 
	}
	
	public void SetPayLoad(String load)
	{
		payLoad = load;
	}
	
	public void SetPrice(String price)
	{
		this.price = price; 
	}
	
	public void SetTitle(String title)
	{
		this.title = title; 
	}
	
	public String GetAppType()
	{
		return app_type;
	}
	
	public String GetOrderID()
	{
		return orderID;
	}
	
	public String GetPlatForm()
	{
		return platform;
	}
	
	public String GetProductID()
	{
		return productId;
	}
	
	public String GetAccount()
	{
		return user;
	}
	
	public String GetTimeToken()
	{
		return timeToken;
	}
	
	public String GetPayLoad()
	{
		return payLoad;
	}
	
	public String GetPrice()
	{
		return price ;
	}
	
	public String GetTitle()
	{
		return title;
	}
}
