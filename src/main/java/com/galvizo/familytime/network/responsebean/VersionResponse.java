/*
 * Serializable bean holding an upgrade string and a nested Version record with ten release fields,
 * plus toString methods that print every field of both.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

public class VersionResponse implements Serializable {
    private String upgrade;
    private Version version;

    public String getUpgrade() {
        return upgrade;
    }

    public Version getVersion() {
        return version;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public void setVersion(Version version) {
        this.version = version;
    }


    /**
     * Version is a non-static inner class, so each instance is tied to an enclosing
     * VersionResponse and holds a hidden reference to it; serializing a Version therefore writes
     * that enclosing object too.
     */
    public class Version implements Serializable{
        private int id;
        /**
         * The field is named os, but its accessors and toString call it device_os.
         */
        private String os;
        /**
         * app_version and force_app_version are both strings; no version comparison happens in
         * this class.
         */
        private String app_version;
        private String force_app_version;
        private String title;
        private String intro;
        private String url;
        private String status;
        /**
         * create_at is spelled as it stands, unlike updated_at; the accessor names follow each
         * field.
         */
        private String create_at;
        private String updated_at;

        public String getApp_version() {
            return app_version;
        }

        public String getCreate_at() {
            return create_at;
        }

        public String getDevice_os() {
            return os;
        }

        public String getForce_app_version() {
            return force_app_version;
        }

        public int getId() {
            return id;
        }

        public String getIntro() {
            return intro;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getUrl() {
            return url;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public void setCreate_at(String create_at) {
            this.create_at = create_at;
        }

        public void setDevice_os(String os) {
            this.os = os;
        }

        public void setForce_app_version(String force_app_version) {
            this.force_app_version = force_app_version;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Concatenates all ten fields; each string is wrapped in single quotes, and a null one
         * prints as null.
         */
        @Override
        public String toString() {
            return "Version{" +
                    "id=" + id +
                    ", device_os='" + os + '\'' +
                    ", app_version='" + app_version + '\'' +
                    ", force_app_version='" + force_app_version + '\'' +
                    ", title='" + title + '\'' +
                    ", intro='" + intro + '\'' +
                    ", url='" + url + '\'' +
                    ", status='" + status + '\'' +
                    ", create_at='" + create_at + '\'' +
                    ", updated_at='" + updated_at + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Appends version through its own toString, or the text null when version is unset.
        return "VersionResponse{" +
                "upgrade='" + upgrade + '\'' +
                ", version=" + version +
                '}';
    }
}
