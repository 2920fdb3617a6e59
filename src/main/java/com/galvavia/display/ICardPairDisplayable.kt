package com.galvavia.display

/**
 * The card's AI call and read counts, kept as two separate Ints next to the card.
 */
interface ICardPairDisplayable {
    val aiCallCount: Int
    val readCount: Int
    val card: IBasicCardDisplayable?
}
