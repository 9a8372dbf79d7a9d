/*
 * Candle data set adding body-space and shadow-color getters, extending BaseDataSet without a type
 * argument.
 */
package chart.data;

public interface CandleDataSet extends BaseDataSet {

    int getBodySpace();

    int getShadowColor();
}
