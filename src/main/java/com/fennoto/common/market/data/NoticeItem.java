/*
 * Notice PendingRequest holding an int id and type with String title and content.
 */
package com.fennoto.common.market.data;

public final class NoticeItem extends PendingRequest {

    public String title;
    public int	  id;
    public int    type;
    public String content;
}
