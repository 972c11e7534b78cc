/*
 * A stock quote result: a list of ResultBean entries, each holding one stock's quote fields.
 * getDescription turns one entry into a multi-line summary with markup. Every price, change and
 * rate is kept as the string that was received. No parsing or arithmetic happens here, so the
 * number format and units are whatever the source supplied. The result list is stored and returned
 * as the same reference, and it stays null until setResult is called.
 */
package com.elvator.dmvoice.entity;

import com.elvator.util.TextUtil;

import java.util.List;

public class StockEntity {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One stock's quote, filled in only through setters. getDescription reads the name, code,
     * opening, previous close, current, low, high, change amount, change rate and update time.
     * Source, chart URL, url and detail are only stored and returned.
     */
    public static class ResultBean {

        private String stockCode;
        private String name;
        private String updateDateTime;
        private String openingPrice;
        private String closingPrice;
        private String currentPrice;
        private String lowPrice;
        private String highPrice;
        private String riseValue;
        private String riseRate;
        private String source;
        private String mbmChartUrl;
        private String url;
        private List<String> detail;

        public String getStockCode() {
            return stockCode;
        }

        public void setStockCode(String stockCode) {
            this.stockCode = stockCode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUpdateDateTime() {
            return updateDateTime;
        }

        public void setUpdateDateTime(String updateDateTime) {
            this.updateDateTime = updateDateTime;
        }

        public String getOpeningPrice() {
            return openingPrice;
        }

        public void setOpeningPrice(String openingPrice) {
            this.openingPrice = openingPrice;
        }

        public String getClosingPrice() {
            return closingPrice;
        }

        public void setClosingPrice(String closingPrice) {
            this.closingPrice = closingPrice;
        }

        public String getCurrentPrice() {
            return currentPrice;
        }

        public void setCurrentPrice(String currentPrice) {
            this.currentPrice = currentPrice;
        }

        public String getLowPrice() {
            return lowPrice;
        }

        public void setLowPrice(String lowPrice) {
            this.lowPrice = lowPrice;
        }

        public String getHighPrice() {
            return highPrice;
        }

        public void setHighPrice(String highPrice) {
            this.highPrice = highPrice;
        }

        public String getRiseValue() {
            return riseValue;
        }

        public void setRiseValue(String riseValue) {
            this.riseValue = riseValue;
        }

        public String getRiseRate() {
            return riseRate;
        }

        public void setRiseRate(String riseRate) {
            this.riseRate = riseRate;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getMbmChartUrl() {
            return mbmChartUrl;
        }

        public void setMbmChartUrl(String mbmChartUrl) {
            this.mbmChartUrl = mbmChartUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<String> getDetail() {
            return detail;
        }

        public void setDetail(List<String> detail) {
            this.detail = detail;
        }
        /**
         * Builds six lines separated by "。\n": name and code; opening price and previous close;
         * current price; low and high; change amount and change rate; and the update time. The
         * last line has no terminator. The name is wrapped with an explicit color. The other
         * values go through TextUtil.wrapColor with a null color, whose output is defined in that
         * class. stockCode is appended bare, so a null code appears as the text "null". Each label
         * is fixed Chinese text. Fields are read at call time, so the setters must run first.
         */
        public String getDescription(){
            return new StringBuffer().append("公司名称：").append(TextUtil.wrapColor( name,"#00cd91"))
                    .append(" - 编号：").append( stockCode).append("。\n")
                    .append( "今日开盘价：").append(TextUtil.wrapColor(openingPrice,null))
                    .append(" - 昨日收盘价：").append(TextUtil.wrapColor( closingPrice,null)).append("。\n")
                    .append( "当前价：").append(TextUtil.wrapColor(currentPrice,null)).append("。\n")
                    .append("今日最低价：").append(TextUtil.wrapColor( lowPrice,null))
                    .append(" - 今日最高价：").append( TextUtil.wrapColor(highPrice,null)).append("。\n")
                    .append("涨跌额：").append(TextUtil.wrapColor(riseValue,null))
                    .append(" - 涨跌幅：").append( TextUtil.wrapColor(riseRate,null)).append("。\n")
                    .append("数据更新时间：").append(TextUtil.wrapColor(updateDateTime,null)).toString();
        }

    }
}
