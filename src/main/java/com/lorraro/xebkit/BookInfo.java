/*
 * Returned by NativeXeb.XEBGetBookInfo for a book path, with all descriptive fields as strings.
 */
package com.lorraro.xebkit;

public class BookInfo {
    public String book_name;
    public String book_author;
    public String book_date;
    public String book_publisher;
    public String book_description;
    public String book_type;
    public String book_price;
    public String book_id;
}
