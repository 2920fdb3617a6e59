package com.galvavia.display;

import java.util.List;

/**
 * The counts of how visitors reached and used a card: its totals, the counts of each kind of
 * action with their percents (same order), and the counts by where visitors came from (card,
 * article, directly, official account, product).
 */
public interface InteractionSource {

    int getVisitorCount();

    int getVisitCount();

    int getChatCount();

    int getPhoneCount();

    int getTransCustomerCount();

    int getUnreadCount();

    /**
     * Read index by index with getPercents, so both must have the same length and order.
     */
    List<Integer> getCounts();

    float[] getPercents();

    /**
     * In the order card, article, directly, official account, product.
     */
    int[] getSourceCounts();
}
