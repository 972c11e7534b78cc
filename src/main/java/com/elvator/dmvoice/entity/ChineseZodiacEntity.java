/*
 * Holds one zodiac reading and renders its detail, fortune and numerology lists, then its summary,
 * as an HTML fragment through getDesc. Each part that is present is colored with
 * TextUtil.wrapColor and set off by <br>, and each part that is missing is left out. The nested
 * beans hold the list entries, and getUrl overrides the base to return the stored link.
 */
package com.elvator.dmvoice.entity;

import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import java.util.List;

public class ChineseZodiacEntity extends BaseDataEntity {

    private int order;
    private String year;
    private String name;
    private String causes;
    private String summary;
    private String url;

    @Override
    public String getUrl() {
        return url;
    }

    private String source;

    private long ocp_grab_create_time;

    private List<DetailBean> detail;

    private List<FortuneBean> fortune;

    private List<NumerologyBean> numerology;

    public String getCauses() {
        return causes;
    }

    @Override
    public String getDesc() {
        // Starts as an empty string, so when every part is missing the result is "" rather than
        // the base class's null.
        String info = "";
        if (!Fusion.isEmpty(detail)) {
            StringBuffer buffer = new StringBuffer();
            // The loop variable shadows the detail field, so inside the loop detail means a single
            // DetailBean.
            for (DetailBean detail : detail) {
                // Breaks go only between entries, so two details give
                // type：description<br>type：description with no break at either end.
                if (buffer.length() > 0) {
                    buffer.append("<br>");
                }
                // A null type or description appends the text null here and in the fortune loop.
                buffer.append(detail.type).append("：").append(detail.description);
            }
            // The first part assigns while the later parts append. Every part begins with <br>, so
            // a non-empty result always opens with a line break.
            info = "<br>" + TextUtil.wrapColor(buffer.toString(), "#1c98fd");
        }
        if (!Fusion.isEmpty(fortune)) {
            StringBuffer buffer = new StringBuffer();
            for (FortuneBean item : fortune) {
                if (buffer.length() > 0) {
                    buffer.append("<br>");
                }
                buffer.append(item.name).append("：").append(item.description);
            }
            info += "<br>" + TextUtil.wrapColor(buffer.toString(), "#00FFFF");

        }

        if (!Fusion.isEmpty(numerology)) {
            StringBuffer buffer = new StringBuffer();
            for (NumerologyBean item : numerology) {
                if (buffer.length() > 0) {
                    buffer.append("<br>");
                }
                // Only numerology turns a null description into an empty string.
                buffer.append(item.type).append("：").append(item.description == null ? "" : item.description);
            }
            info += "<br>" + TextUtil.wrapColor(buffer.toString(), "#00cd91");
        }
        // Fusion.isEmpty is applied to a String here. The summary gets its own color and comes
        // last.
        if (!Fusion.isEmpty(summary)) {
            info += "<br>" + TextUtil.wrapColor(summary, "#F45736");
        }
        return info;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public List<FortuneBean> getFortune() {
        return fortune;
    }

    public String getName() {
        return name;
    }

    public List<NumerologyBean> getNumerology() {
        return numerology;
    }

    public long getOcp_grab_create_time() {
        return ocp_grab_create_time;
    }

    public int getOrder() {
        return order;
    }

    public String getSource() {
        return source;
    }

    public String getSummary() {
        return summary;
    }

    public String getYear() {
        return year;
    }

    public void setCauses(String causes) {
        this.causes = causes;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public void setFortune(List<FortuneBean> fortune) {
        this.fortune = fortune;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumerology(List<NumerologyBean> numerology) {
        this.numerology = numerology;
    }

    public void setOcp_grab_create_time(long ocp_grab_create_time) {
        this.ocp_grab_create_time = ocp_grab_create_time;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public static class DetailBean {
        private String type;
        private String description;
        /**
         * getDesc does not read this field; only type and description are rendered.
         */
        private String content;

        public String getContent() {
            return content;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class FortuneBean {
        private String description;
        private String name;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class NumerologyBean {
        private String type;
        private String description;

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
