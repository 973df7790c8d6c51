/*
 * Mutable row for one subject with a price and a selection flag; setCheck changes the selection in
 * place.
 */
package com.prisavan.bean;

/** 考前护航的科目 */
public class PreexamEscort {
    private String subjectName;
    /**
     * A whole-number int, so summing rows priced 30 and 50 gives 80 with no parsing.
     */
    private int price;
    private boolean check;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
