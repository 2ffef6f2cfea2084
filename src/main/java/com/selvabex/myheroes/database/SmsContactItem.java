/*
 * Builds an invitation text for one contact and packs sender, receiver and message into a JSON
 * object. The sender's name and phone are read from HeroesPreferenceHelper when the item is
 * constructed, so later changes to those preferences do not reach items that already exist.
 * itemJSONObject then maps each field to a capitalised key.
 */
package com.selvabex.myheroes.database;

import com.selvabex.myheroes.base.HeroesPreferenceHelper;

import org.json.JSONObject;

public class SmsContactItem {
	public String senderName;
	public String senderPhone;
	public String receiverName;
	public String receiverPhone;
	public String receiverEmail;
	public String message;
	public String marketUrl;
    public String dbIdTracker;
	
	public static final String sms_market_url = "https://link.example/app";
	
	public SmsContactItem(String _receiverName, String _receiverPhone, String _receiverEmail, String _marketUrl, String _dbIdTracker){

		this.receiverPhone = _receiverPhone;
		this.receiverName = _receiverName;
		this.receiverEmail = _receiverEmail;
		this.senderName = HeroesPreferenceHelper.instance().getUserName();
		this.senderPhone = HeroesPreferenceHelper.instance().getUserPhone();
		
		// Greet the receiver by first name only
		String[] nameParts = _receiverName.split(" ");
		this.message = "Hey "+ nameParts[0]+ "!\nI chose you to my group in the new My Heroes app and shared with you some cool recommendations.\nClick to download and join me :) \n" + _marketUrl;
		this.marketUrl = _marketUrl;
        this.dbIdTracker = _dbIdTracker;
	}
	
	public JSONObject itemJSONObject()
	{		
		JSONObject jsonObject = new JSONObject();
		// Any exception from put is swallowed and the object built so far is returned; a null
		// field is left out of the JSON rather than stored.
		try {
			jsonObject.put("SenderName", this.senderName);
			jsonObject.put("SenderPhone", this.senderPhone);
			jsonObject.put("ReceiverName", this.receiverName);
			jsonObject.put("ReceiverPhone", this.receiverPhone);
			jsonObject.put("ReceiverEmail", this.receiverEmail);
            jsonObject.put("Message", this.message);
			jsonObject.put("MarketUrl", this.marketUrl);
            jsonObject.put("DbIdTracker", this.dbIdTracker);
			
        } catch (Exception e) {
        }	
		
		return jsonObject;
	}


    @Override
    public String toString() {
        return "Sender: " + senderName + ", receiver name: " + receiverName + "  receiver phone: " + receiverPhone + "  receiver email: " + receiverEmail;
    }
}
