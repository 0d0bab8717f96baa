/*
 * Gson target for one astrologer entry: field names double as JSON keys, including experiance and
 * overseas_charge as written, and values are only read through getters.
 */
package com.alvotro.liveastrology.model;

import java.util.List;

public class AstrologerModel {
    /**
     * stars and experiance are kept as strings, so nothing here checks that they are numeric.
     */
    public String id, img, name, stars, experiance, expertise, status;
    public List<String> language;
    public int perMin;
    /**
     * Two separate Charge objects, each with its own three pack prices.
     */
    public Charge charge, overseas_charge;

    /**
     * Prices of the 15, 30 and 60 minute packs.
     */
    public static class Charge {
        public String pack15, pack30, pack60;

        public String getPack15() {
            return pack15;
        }

        public String getPack30() {
            return pack30;
        }

        public String getPack60() {
            return pack60;
        }
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getStars() {
        return stars;
    }

    public String getExperiance() {
        return experiance;
    }

    public String getExpertise() {
        return expertise;
    }

    public List<String> getLanguage() {
        return language;
    }

    public int getPerMin() {
        return perMin;
    }

    public String getStatus() {
        return status;
    }

    public Charge getCharge() {
        return charge;
    }

    public Charge getOverseas_charge() {
        return overseas_charge;
    }
}
