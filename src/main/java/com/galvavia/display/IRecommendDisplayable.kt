/*
 * Recommendation entry for display that exposes only a title.
 */
package com.galvavia.display

interface IRecommendDisplayable : IDisplayable<String> {
    val title: String
}
