/*
 * Holds cars and request templates parsed from JSON, skipping unknown keys, and lets the result
 * pass between Android components as a Parcelable. Every class writes its fields to a Parcel in a
 * fixed order, and its Parcel constructor reads them back in that same order, so the two sides
 * must change together. The outer object writes its two lists as typed lists and rebuilds them
 * through the nested CREATOR objects.
 */
package mymap.ge.mymap.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckFinesData implements Parcelable {
    public List<CarsBean> cars;
    public List<CheckFinesRequestsBean> requests;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the public
     * fields.
     */
    public CheckFinesData() {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CarsBean implements Parcelable {
        public String id;
        public String plate;
        public String personal_number;

        public CarsBean() {
        }

        /**
         * Reads id, plate and personal_number in the order writeToParcel writes them; a mismatch
         * would shift values into the wrong fields.
         */
        protected CarsBean(Parcel in) {
            id = in.readString();
            plate = in.readString();
            personal_number = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(plate);
            dest.writeString(personal_number);
        }

        /**
         * Android finds this static field by the name CREATOR to rebuild instances, including
         * arrays through newArray.
         */
        public static final Creator<CarsBean> CREATOR = new Creator<CarsBean>() {
            @Override
            public CarsBean createFromParcel(Parcel in) {
                return new CarsBean(in);
            }

            @Override
            public CarsBean[] newArray(int size) {
                return new CarsBean[size];
            }
        };
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CheckFinesRequestsBean implements Parcelable {
        public String name;
        public String url;
        /**
         * The JSON key contains a hyphen, which cannot be part of a Java field name, so the key is
         * mapped here explicitly.
         */
        @JsonProperty("content-type")
        public String content_type;
        public String method;
        public String body;

        public CheckFinesRequestsBean() {
        }

        /**
         * The order here must stay name, url, content_type, method, body, exactly as writeToParcel
         * writes it.
         */
        protected CheckFinesRequestsBean(Parcel in) {
            name = in.readString();
            url = in.readString();
            content_type = in.readString();
            method = in.readString();
            body = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(content_type);
            dest.writeString(method);
            dest.writeString(body);
        }

        public static final Creator<CheckFinesRequestsBean> CREATOR = new Creator<CheckFinesRequestsBean>() {
            @Override
            public CheckFinesRequestsBean createFromParcel(Parcel in) {
                return new CheckFinesRequestsBean(in);
            }

            @Override
            public CheckFinesRequestsBean[] newArray(int size) {
                return new CheckFinesRequestsBean[size];
            }
        };
    }

    protected CheckFinesData(Parcel in) {
        // A list written as null comes back as null, not as an empty list; the read order, cars
        // then requests, mirrors writeToParcel.
        cars = in.createTypedArrayList(CarsBean.CREATOR);
        requests = in.createTypedArrayList(CheckFinesRequestsBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cars);
        dest.writeTypedList(requests);
    }

    public static final Creator<CheckFinesData> CREATOR = new Creator<CheckFinesData>() {
        @Override
        public CheckFinesData createFromParcel(Parcel in) {
            return new CheckFinesData(in);
        }

        @Override
        public CheckFinesData[] newArray(int size) {
            return new CheckFinesData[size];
        }
    };
}
