/*
 * Mutable purchase request: product name, price as a double, amount as an int and the game's own
 * order id. Each field has a getter and a setter.
 */
package com.ixvilia.bean;

// 游戏下单信息：游戏填好后调用 SdkFacade.pay
public class Order {
    private String product_name;
    private double price;
    private int amount;
    private String cp_order_id;

    public String getProduct_name() { return product_name; }
    public void setProduct_name(String product_name) { this.product_name = product_name; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public String getCp_order_id() { return cp_order_id; }
    public void setCp_order_id(String cp_order_id) { this.cp_order_id = cp_order_id; }
}
