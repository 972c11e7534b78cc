/*
 * Holds a list of holidays and renders them as a single blue HTML block through getDesc. Each
 * ResultBean contributes only its name and workDay, and its dates, duration and source are stored
 * but not rendered.
 */
package com.elvator.dmvoice.entity;

import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import java.util.List;

public class HolidayEntity extends BaseDataEntity {
    private List<ResultBean> result;

    @Override
    public String getDesc() {
        // A missing or empty list returns null, the same as the base default, instead of an empty
        // fragment.
        if (Fusion.isEmpty(result)) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (ResultBean detail : result) {
                // Double breaks go only between holidays, so two entries give
                // name:<br>workDay<br><br>name:<br>workDay.
                if (builder.length() > 0) {
                    builder.append("<br><br>");
                }
                // A null name or workDay is appended as the text null.
                builder.append(detail.name).append(":").append("<br>").append(detail.workDay);
            }
            // One color wraps the whole block, not each holiday separately.
            return TextUtil.wrapColor(builder.toString(), "#1c98fd");
        }
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> resultBeans) {
        this.result = resultBeans;
    }

    public static class ResultBean {

        /**
         * Written as java.lang.String, which is the same type as the plain String used elsewhere.
         */
        private java.lang.String duration;
        private java.lang.String holidayEndDate;
        private java.lang.String holidayStartDate;
        private java.lang.String name;
        private java.lang.String source;
        private java.lang.String workDay;

        public java.lang.String getDuration() {
            return duration;
        }

        public java.lang.String getHolidayEndDate() {
            return holidayEndDate;
        }

        public java.lang.String getHolidayStartDate() {
            return holidayStartDate;
        }

        public java.lang.String getName() {
            return name;
        }

        public java.lang.String getSource() {
            return source;
        }

        public java.lang.String getWorkDay() {
            return workDay;
        }

        public void setDuration(java.lang.String duration) {
            this.duration = duration;
        }

        public void setHolidayEndDate(java.lang.String holidayEndDate) {
            this.holidayEndDate = holidayEndDate;
        }

        public void setHolidayStartDate(java.lang.String holidayStartDate) {
            this.holidayStartDate = holidayStartDate;
        }

        public void setName(java.lang.String name) {
            this.name = name;
        }

        public void setSource(java.lang.String source) {
            this.source = source;
        }

        public void setWorkDay(java.lang.String workDay) {
            this.workDay = workDay;
        }
    }

}
