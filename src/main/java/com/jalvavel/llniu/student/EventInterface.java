/*
 * Callback contract for reporting a chosen ticket's price, key and count.
 */
package com.jalvavel.llniu.student;

public interface EventInterface {
    void showPrice(String price,String ticket_id,String num);
}
