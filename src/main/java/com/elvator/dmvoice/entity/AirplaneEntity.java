/*
 * Carries one flight result as plain string fields and turns it into a single Chinese sentence
 * through getDesc. Apart from getDesc, each member is a getter or setter. getDesc reads the two
 * voice time fields, both cities, the flight, the cabin, the price and the airline.
 */
package com.elvator.dmvoice.entity;

public class AirplaneEntity extends BaseDataEntity {
	private String aPort;
	private String airline;
	private String arriveCity;
	private String arriveTime;
	private String arriveTimeStamp;
	private String cabinInfo;
	private String dPort;
	private String departCity;
	private String endtimestamp;
	private String endtime_for_voice;
	private String flight;
	private String price;
	private String quantity;
	private String rate;
	private String standardPrice;
	/**
	 * The departure time text that getDesc puts at the start of the sentence. takeOffTime is not
	 * used there.
	 */
	private String starttime_for_voice;
	private String starttimestamp;
	private String takeOffTime;
	private String takeOffTimeStamp;

	public String getAirline(){
		return this.airline;
	}
	public String getArriveCity(){
		return this.arriveCity;
	}
	public String getArriveTime(){
		return this.arriveTime;
	}
	public String getArriveTimeStamp(){
		return this.arriveTimeStamp;
	}
	public String getCabinInfo(){
		return this.cabinInfo;
	}
	public String getDepartCity(){
		return this.departCity;
	}

	@Override
	public String getDesc() {
		// Order: start time, 从, departure city, 出发，, end time, 到达, arrival city, 的, flight, 的,
		// cabin, ，价格是, price, ，航空公司是, airline. A field that was never set appears as the text
		// null, because StringBuilder appends a null string as "null".
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(this.starttime_for_voice);
		stringBuilder.append("从");
		stringBuilder.append(this.departCity);
		stringBuilder.append("出发，");
		stringBuilder.append(this.endtime_for_voice);
		stringBuilder.append("到达");
		stringBuilder.append(this.arriveCity);
		stringBuilder.append("的");
		stringBuilder.append(this.flight);
		stringBuilder.append("的");
		stringBuilder.append(this.cabinInfo);
		stringBuilder.append("，价格是");
		stringBuilder.append(this.price);
		stringBuilder.append("，航空公司是");
		stringBuilder.append(this.airline);
		// Removes every run of four digits followed by 年 wherever it occurs. This applies to the
		// whole sentence, not only to the time fields.
		return stringBuilder.toString().replaceAll("\\d{4}年", "");
	}

	public String getEndtime_for_voice(){
		return this.endtime_for_voice;
	}
	public String getEndtimestamp(){
		return this.endtimestamp;
	}
	public String getFlight(){
		return this.flight;
	}
	public String getPrice(){
		return this.price;
	}
	public String getQuantity(){
		return this.quantity;
	}
	public String getRate(){
		return this.rate;
	}
	public String getStandardPrice(){
		return this.standardPrice;
	}
	public String getStarttime_for_voice(){
		return this.starttime_for_voice;
	}
	public String getStarttimestamp(){
		return this.starttimestamp;
	}
	public String getTakeOffTime(){
		return this.takeOffTime;
	}
	public String getTakeOffTimeStamp(){
		return this.takeOffTimeStamp;
	}
	public String getaPort(){
		return this.aPort;
	}
	public String getdPort(){
		return this.dPort;
	}
	public void setAirline(String airline){
		this.airline = airline;
	}
	public void setArriveCity(String arriveCity){
		this.arriveCity = arriveCity;
	}
	public void setArriveTime(String arriveTime){
		this.arriveTime = arriveTime;
	}
	public void setArriveTimeStamp(String arriveTimeStamp){
		this.arriveTimeStamp = arriveTimeStamp;
	}
	public void setCabinInfo(String cabinInfo){
		this.cabinInfo = cabinInfo;
	}
	public void setDepartCity(String departCity){
		this.departCity = departCity;
	}
	public void setEndtime_for_voice(String endtime_for_voice){
		this.endtime_for_voice = endtime_for_voice;
	}
	public void setEndtimestamp(String endtimestamp){
		this.endtimestamp = endtimestamp;
	}
	public void setFlight(String flight){
		this.flight = flight;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public void setQuantity(String quantity){
		this.quantity = quantity;
	}
	public void setRate(String rate){
		this.rate = rate;
	}
	public void setStandardPrice(String standardPrice){
		this.standardPrice = standardPrice;
	}
	public void setStarttime_for_voice(String starttime_for_voice){
		this.starttime_for_voice = starttime_for_voice;
	}
	public void setStarttimestamp(String starttimestamp){
		this.starttimestamp = starttimestamp;
	}
	public void setTakeOffTime(String takeOffTime){
		this.takeOffTime = takeOffTime;
	}
	public void setTakeOffTimeStamp(String takeOffTimeStamp){
		this.takeOffTimeStamp = takeOffTimeStamp;
	}
	public void setaPort(String aPort){
		this.aPort = aPort;
	}
	public void setdPort(String dPort){
		this.dPort = dPort;
	}
}
