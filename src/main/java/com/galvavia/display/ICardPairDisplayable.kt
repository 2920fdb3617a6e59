package com.galvavia.display

/**
 * position and index are kept as two separate Ints next to the card.
 */
interface ICardPairDisplayable {
    val position: Int
    val index: Int
    val card: IBasicCardDisplayable?
}
