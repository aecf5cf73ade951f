/*
 * Collects statistics fields into a BiReport and sends them under an event key. The singleton only
 * hands out builders, and each Builder owns its own BiReport, so events never share fields.
 * Callers chain setters, optionally call buildPageEvent, then call report.
 */
package com.melsanor.dzang.about;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Statistics events: one builder (any spelling) whose fields go out through BiReport. */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * newBuilder and builder both end here, so all three spellings give identical fresh builders.
     */
    public Builder newEvent() {
        return new Builder();
    }

    public Builder newBuilder() {
        return newEvent();
    }

    public Builder builder() {
        return newEvent();
    }

    public static class Builder {
        private final BiReport report = BiReport.newInstance();
        /**
         * Events go out under "da_stat_event" unless buildPageEvent switches the key. build and
         * buildEvent change nothing and only return the builder.
         */
        private String key = "da_stat_event";

        public Builder setCategory(int category) {
            report.putInt("da_category", category);
            return this;
        }

        public Builder setAction(int action) {
            report.putInt("da_action", action);
            return this;
        }

        public Builder setValue(int value) {
            report.putInt("da_value", value);
            return this;
        }

        public Builder setPage(int page) {
            report.putInt("da_page", page);
            return this;
        }

        public Builder setEventId(int eventId) {
            report.putInt("da_event_id", eventId);
            return this;
        }

        public Builder setSpotId(int spotId) {
            report.putInt("da_spot_id", spotId);
            return this;
        }

        public Builder setDescription(String description) {
            report.putString("da_description", description);
            return this;
        }

        /**
         * markFeedback and markGrade write different values to the same "da_label" field.
         */
        public Builder markFeedback() {
            report.putString("da_label", "feedback");
            return this;
        }

        public Builder markGrade() {
            report.putString("da_label", "grade");
            return this;
        }

        public Builder build() {
            return this;
        }

        public Builder buildEvent() {
            return this;
        }

        public Builder buildPageEvent() {
            key = "da_stat_page_event";
            return this;
        }

        /**
         * Sends with the key current at this moment, so buildPageEvent must come before report to
         * take effect.
         */
        public void report(Context context) {
            report.apply(key);
        }
    }
}
