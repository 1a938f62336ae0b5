/*
 * Groups product, card, shop and order details into one record of public String fields, each
 * paired with a getter and setter that touch only that field. The id field doubles as the Node
 * identity through getId, and any field stays null until set.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class TestBean extends Node implements Serializable {
	/**
	 * Declared explicitly so the version check during deserialization does not rely on a value
	 * computed from the class shape, which would change whenever members are added or renamed.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Every field is public, so code can change a value without its setter; since the setters add
	 * no checks, both paths give the same result.
	 */
	public String company_name;
	public String card_name;
	public String reserv_flg;
	public String card_id;
	public String goods_id;
	public String name;
	/**
	 * Prices are held as text, so comparing or adding them needs parsing first; compared as
	 * strings, "9" sorts after "12.50" because '9' is greater than '1'.
	 */
	public String price;
	public String shop_price;
	public String id;
	public String img;
	public String sub_num;
	public String total_price;
	
	public String total_num;
	public String shengyu_price;
	public String imgs;
	public String short_name;
	public String real_price;
	public String num;
	public String sales;
	public String order_id;
	public String market_price;
	public String distance;
	
	
	
	public String getCard_id() {
		return card_id;
	}
	public String getCard_name() {
		return card_name;
	}
	public String getCompany_name() {
		return company_name;
	}
	public String getDistance() {
		return distance;
	}
	public String getGoods_id() {
		return goods_id;
	}
	/**
	 * Returns the same id field that setId writes, so the Node identity follows whatever was last
	 * set there or assigned directly.
	 */
	@Override
	public String getId() {
		return id;
	}
	public String getImg() {
		return img;
	}
	public String getImgs() {
		return imgs;
	}
	public String getMarket_price() {
		return market_price;
	}
	public String getName() {
		return name;
	}
	public String getNum() {
		return num;
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getPrice() {
		return price;
	}
	public String getReal_price() {
		return real_price;
	}
	public String getReserv_flg() {
		return reserv_flg;
	}
	public String getSales() {
		return sales;
	}
	public String getShengyu_price() {
		return shengyu_price;
	}
	public String getShop_price() {
		return shop_price;
	}
	public String getShort_name() {
		return short_name;
	}
	public String getSub_num() {
		return sub_num;
	}
	public String getTotal_num() {
		return total_num;
	}
	public String getTotal_price() {
		return total_price;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setReal_price(String real_price) {
		this.real_price = real_price;
	}
	public void setReserv_flg(String reserv_flg) {
		this.reserv_flg = reserv_flg;
	}
	public void setSales(String sales) {
		this.sales = sales;
	}
	public void setShengyu_price(String shengyu_price) {
		this.shengyu_price = shengyu_price;
	}
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	public void setSub_num(String sub_num) {
		this.sub_num = sub_num;
	}
	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	
	


}
