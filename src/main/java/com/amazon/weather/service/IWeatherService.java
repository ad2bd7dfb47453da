/*
 * Defines a binder interface for weather lookups: location search, location resolution, current
 * conditions, forecasts, photos and radar and satellite images. Stub runs on the service side:
 * onTransact checks the interface token, reads each argument in a fixed order, calls the matching
 * abstract method and writes a no-exception header followed by the result. Proxy runs on the
 * client side and writes the same layout, sends it with a numbered transaction and reads the reply
 * back. Both sides must agree on the order of every field, on the transaction numbers and on the
 * 1/0 marker written before each nullable Parcelable. When a transaction returns false and a
 * default implementation has been registered, the Proxy calls that implementation instead.
 */
package com.amazon.weather.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.images.WeatherImages;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.photos.WeatherPhotos;

import java.util.List;

public abstract interface IWeatherService extends IInterface {
  public abstract List<WeatherLocationInfo> getAutoCompleteLocationInfos(
      String query, String locale) throws RemoteException;

  public abstract WeatherLocation getLocationForLocationInfo(
      WeatherLocationInfo info, String locale)
      throws RemoteException;

  public abstract WeatherLocation getLocationForCoordinates(double latitude,
      double longitude, String locale) throws RemoteException;

  public abstract CurrentConditions getCurrentConditions(
      WeatherLocation location, String locale)
      throws RemoteException;

  public abstract HourlyForecast getHourlyForecast(
      WeatherLocation location, String locale, int length)
      throws RemoteException;

  public abstract DailyForecast getDailyForecast(
      WeatherLocation location, String locale, int length)
      throws RemoteException;

  public abstract WeatherPhotos getWeatherPhotos(
      WeatherLocation location, String locale)
      throws RemoteException;

  public abstract WeatherImages getRadarImages(
      WeatherLocation location, String locale,
      String size) throws RemoteException;

  public abstract WeatherImages getSatelliteImages(
      WeatherLocation location, String locale,
      String size) throws RemoteException;

  /**
   * Every method returns null, and asBinder does too, so this class can serve as a do-nothing
   * implementation, for example one passed to Stub.setDefaultImpl.
   */
  class Default implements IWeatherService {
    public List<WeatherLocationInfo> getAutoCompleteLocationInfos(String query,
        String locale) {
      return null;
    }

    public WeatherLocation getLocationForLocationInfo(
        WeatherLocationInfo info, String locale) {
      return null;
    }

    public WeatherLocation getLocationForCoordinates(double latitude, double longitude,
        String locale) {
      return null;
    }

    public CurrentConditions getCurrentConditions(WeatherLocation location,
        String locale) {
      return null;
    }

    public HourlyForecast getHourlyForecast(WeatherLocation location, String locale,
        int length) {
      return null;
    }

    public DailyForecast getDailyForecast(WeatherLocation location, String locale,
        int length) {
      return null;
    }

    public WeatherPhotos getWeatherPhotos(WeatherLocation location, String locale) {
      return null;
    }

    public WeatherImages getRadarImages(WeatherLocation location, String locale,
        String size) {
      return null;
    }

    public WeatherImages getSatelliteImages(WeatherLocation location, String locale,
        String size) {
      return null;
    }

    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Service implementations extend this class and supply the nine abstract methods; the Binder
   * base routes incoming calls to onTransact.
   */
  public abstract static class Stub extends Binder implements
      IWeatherService {
    /**
     * Interface tokens are checked by enforceInterface against this string.
     */
    private static final String DESCRIPTOR =
        "com.amazon.weather.service.IWeatherService";
    /**
     * These codes are the wire contract. onTransact switches on them and Proxy passes them, so
     * renumbering must reach every client built against the old numbers.
     */
    public static final int TRANSACTION_getAutoCompleteLocationInfos =
        1;
    public static final int TRANSACTION_getLocationForLocationInfo =
        2;
    public static final int TRANSACTION_getLocationForCoordinates =
        3;
    public static final int TRANSACTION_getCurrentConditions =
        4;
    public static final int TRANSACTION_getHourlyForecast =
        5;
    public static final int TRANSACTION_getDailyForecast = 6;
    public static final int TRANSACTION_getWeatherPhotos = 7;
    public static final int TRANSACTION_getRadarImages = 8;
    public static final int TRANSACTION_getSatelliteImages =
        9;

    /**
     * Registers this object under DESCRIPTOR, so queryLocalInterface in the same process returns
     * it directly and asInterface can skip the Proxy.
     */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder whose local interface is an IWeatherService is returned
     * as is, with no marshalling. Anything else, such as a binder from another process, is wrapped
     * in a new Proxy.
     */
    public static IWeatherService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        return localInterface != null && localInterface instanceof IWeatherService
            ? (IWeatherService) localInterface : new IWeatherService.Stub.Proxy(
                binder);
      }
    }

    /**
     * Accepts only the first non-null implementation. Passing null, or calling again after one is
     * set, returns false and leaves the stored value unchanged.
     */
    public static boolean setDefaultImpl(IWeatherService impl) {
      if (IWeatherService.Stub.Proxy.sDefaultImpl == null && impl != null) {
        IWeatherService.Stub.Proxy.sDefaultImpl = impl;
        return true;
      } else {
        return false;
      }
    }

    public static IWeatherService getDefaultImpl() {
      return IWeatherService.Stub.Proxy.sDefaultImpl;
    }

    public IBinder asBinder() {
      return this;
    }

    /**
     * Each case must read its fields in exactly the order the matching Proxy method writes them;
     * reading them in another order would misparse every later field of the parcel.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      String locale;
      String size;
      WeatherLocation location;
      switch (code) {
        // Reads query, then locale; writeTypedList writes a count followed by the items, which the
        // Proxy reads back with createTypedArrayList.
        case TRANSACTION_getAutoCompleteLocationInfos:
          data
              .enforceInterface(DESCRIPTOR);
          String query = data.readString();
          locale = data.readString();
          List<WeatherLocationInfo> infos =
              this.getAutoCompleteLocationInfos(query, locale);
          reply.writeNoException();
          reply.writeTypedList(infos);
          return true;
        case TRANSACTION_getLocationForLocationInfo:
          data
              .enforceInterface(DESCRIPTOR);
          WeatherLocationInfo info;
          // Nullable Parcelable arguments come with a marker int: a nonzero value means the object
          // follows, and 0 means null, so nothing else is read for that argument.
          if (data.readInt() != 0) {
            info =
                WeatherLocationInfo.CREATOR
                    .createFromParcel(data);
          } else {
            info = null;
          }

          locale = data.readString();
          location = this.getLocationForLocationInfo(info, locale);
          reply.writeNoException();
          // The reply holds the no-exception header, then 1 followed by the object, or just 0 for
          // null; the Proxy reads these back in the same order.
          if (location != null) {
            reply.writeInt(1);
            // The flag tells the object it is being written as a return value.
            location.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        case TRANSACTION_getLocationForCoordinates:
          data
              .enforceInterface(DESCRIPTOR);
          // Latitude is read before longitude, matching the order in which the Proxy writes them.
          double latitude = data.readDouble();
          double longitude = data.readDouble();
          locale = data.readString();
          location = this.getLocationForCoordinates(latitude, longitude, locale);
          reply.writeNoException();
          if (location != null) {
            reply.writeInt(1);
            location.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        case TRANSACTION_getCurrentConditions:
          data
              .enforceInterface(DESCRIPTOR);
          if (data.readInt() != 0) {
            location = WeatherLocation.CREATOR
                .createFromParcel(data);
          } else {
            location = null;
          }

          locale = data.readString();
          // The result is held as AbstractWeatherData because only writeToParcel is needed here;
          // the Proxy rebuilds it with CurrentConditions.CREATOR.
          AbstractWeatherData currentConditions =
              this.getCurrentConditions(location, locale);
          reply.writeNoException();
          if (currentConditions != null) {
            reply.writeInt(1);
            currentConditions.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        case TRANSACTION_getHourlyForecast:
          data
              .enforceInterface(DESCRIPTOR);
          if (data.readInt() != 0) {
            location = WeatherLocation.CREATOR
                .createFromParcel(data);
          } else {
            location = null;
          }

          locale = data.readString();
          // The forecast length follows the locale and is passed through unchanged; no range is
          // checked here.
          int hourlyLength = data.readInt();
          AbstractWeatherData hourlyForecast =
              this.getHourlyForecast(location, locale, hourlyLength);
          reply.writeNoException();
          if (hourlyForecast != null) {
            reply.writeInt(1);
            hourlyForecast.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        case TRANSACTION_getDailyForecast:
          data
              .enforceInterface(DESCRIPTOR);
          if (data.readInt() != 0) {
            location = WeatherLocation.CREATOR
                .createFromParcel(data);
          } else {
            location = null;
          }

          locale = data.readString();
          // Same layout as the hourly case: location marker and object, then locale, then length.
          int dailyLength = data.readInt();
          AbstractWeatherData dailyForecast =
              this.getDailyForecast(location, locale, dailyLength);
          reply.writeNoException();
          if (dailyForecast != null) {
            reply.writeInt(1);
            dailyForecast.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        case TRANSACTION_getWeatherPhotos:
          data
              .enforceInterface(DESCRIPTOR);
          if (data.readInt() != 0) {
            location = WeatherLocation.CREATOR
                .createFromParcel(data);
          } else {
            location = null;
          }

          locale = data.readString();
          // Photos use the two-argument layout of location and locale, with no length or size.
          AbstractWeatherData weatherPhotos =
              this.getWeatherPhotos(location, locale);
          reply.writeNoException();
          if (weatherPhotos != null) {
            reply.writeInt(1);
            weatherPhotos.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        case TRANSACTION_getRadarImages:
          data
              .enforceInterface(DESCRIPTOR);
          if (data.readInt() != 0) {
            location = WeatherLocation.CREATOR
                .createFromParcel(data);
          } else {
            location = null;
          }

          locale = data.readString();
          // The size string comes after the locale, and both are read as strings that may be null.
          size = data.readString();
          WeatherImages radarImages =
              this.getRadarImages(location, locale, size);
          reply.writeNoException();
          if (radarImages != null) {
            reply.writeInt(1);
            radarImages.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        case TRANSACTION_getSatelliteImages:
          data
              .enforceInterface(DESCRIPTOR);
          if (data.readInt() != 0) {
            location = WeatherLocation.CREATOR.createFromParcel(data);
          } else {
            location = null;
          }

          locale = data.readString();
          size = data.readString();
          // Same argument order as the radar case; only the transaction code and the method called
          // differ.
          WeatherImages satelliteImages =
              this.getSatelliteImages(location, locale, size);
          reply.writeNoException();
          if (satelliteImages != null) {
            reply.writeInt(1);
            satelliteImages.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }

          return true;
        // The reply carries only the descriptor, with no token check and no exception header.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        default:
          // Codes not handled above go to Binder.onTransact, which handles the system transaction
          // codes and returns false for any other.
          return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Client-side implementation that marshals each call into a Parcel and sends it through
     * mRemote.
     */
    public static class Proxy implements IWeatherService {
      /**
       * Static, so one fallback is shared by every Proxy; it is set through Stub.setDefaultImpl.
       */
      public static IWeatherService sDefaultImpl;
      /**
       * The binder that each call is sent through; asBinder returns it.
       */
      private IBinder mRemote;

      public Proxy(IBinder remote) {
        super();
        this.mRemote = remote;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      public List<WeatherLocationInfo> getAutoCompleteLocationInfos(
          String query, String locale) throws RemoteException {
        // Both parcels come from the Parcel pool and are recycled in the finally block on every
        // path, including early returns and thrown exceptions.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        List<WeatherLocationInfo> result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          data.writeString(query);
          data.writeString(locale);
          // The reply is parsed when transact returns true or when no default implementation is
          // set. Only when transact returns false and a default exists does the call go to that
          // default with the original arguments.
          if (this.mRemote
              .transact(TRANSACTION_getAutoCompleteLocationInfos, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            // Throws any exception that the service side recorded in place of the no-exception
            // header, before any payload is read.
            reply.readException();
            result =
                reply
                    .createTypedArrayList(WeatherLocationInfo.CREATOR);
            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getAutoCompleteLocationInfos(query, locale);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public WeatherLocation getLocationForLocationInfo(
          WeatherLocationInfo info, String locale) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        WeatherLocation result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          // Writes the same 1/0 presence marker that onTransact reads before it calls
          // createFromParcel.
          if (info != null) {
            data.writeInt(1);
            // Arguments are written with flag 0, while replies use PARCELABLE_WRITE_RETURN_VALUE.
            info.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeString(locale);
          if (this.mRemote
              .transact(TRANSACTION_getLocationForLocationInfo, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            // Mirrors the reply layout: nonzero means a WeatherLocation follows, and 0 yields
            // null.
            if (reply.readInt() != 0) {
              result =
                  WeatherLocation.CREATOR
                      .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getLocationForLocationInfo(info, locale);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public WeatherLocation getLocationForCoordinates(double latitude,
          double longitude, String locale) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        WeatherLocation result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          // The write order of latitude, longitude, then locale is what onTransact reads; changing
          // it on one side only would swap or misread the fields.
          data.writeDouble(latitude);
          data.writeDouble(longitude);
          data.writeString(locale);
          if (this.mRemote
              .transact(TRANSACTION_getLocationForCoordinates, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            if (reply.readInt() != 0) {
              result =
                  WeatherLocation.CREATOR
                      .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getLocationForCoordinates(latitude, longitude, locale);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public CurrentConditions getCurrentConditions(WeatherLocation location,
          String locale) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        CurrentConditions result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          // A null location is sent as a bare 0, and the service receives null for it.
          if (location != null) {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeString(locale);
          if (this.mRemote
              .transact(TRANSACTION_getCurrentConditions, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            if (reply.readInt() != 0) {
              // Rebuilds the result with the concrete CurrentConditions.CREATOR, even though the
              // service wrote it as AbstractWeatherData.
              result = CurrentConditions.CREATOR
                  .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getCurrentConditions(location, locale);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public HourlyForecast getHourlyForecast(WeatherLocation location,
          String locale, int length) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        HourlyForecast result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          if (location != null) {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeString(locale);
          // The length goes after the locale, matching the read order in onTransact.
          data.writeInt(length);
          if (this.mRemote
              .transact(TRANSACTION_getHourlyForecast, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            if (reply.readInt() != 0) {
              result = HourlyForecast.CREATOR
                  .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          // The fallback receives the caller's original arguments, not anything read from the
          // parcels.
          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getHourlyForecast(location, locale, length);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public DailyForecast getDailyForecast(WeatherLocation location,
          String locale, int length) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        DailyForecast result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          if (location != null) {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeString(locale);
          // Same position as the hourly length: after the location and locale.
          data.writeInt(length);
          if (this.mRemote
              .transact(TRANSACTION_getDailyForecast, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            if (reply.readInt() != 0) {
              result = DailyForecast.CREATOR
                  .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getDailyForecast(location, locale, length);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public WeatherPhotos getWeatherPhotos(WeatherLocation location,
          String locale) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        WeatherPhotos result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          if (location != null) {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeString(locale);
          if (this.mRemote
              .transact(TRANSACTION_getWeatherPhotos, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            if (reply.readInt() != 0) {
              // WeatherPhotos.CREATOR reads back whatever the service's writeToParcel produced, so
              // the two must stay in step.
              result = WeatherPhotos.CREATOR
                  .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getWeatherPhotos(location, locale);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public WeatherImages getRadarImages(WeatherLocation location,
          String locale, String size) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        WeatherImages result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          if (location != null) {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeString(locale);
          // The size string follows the locale, as onTransact expects.
          data.writeString(size);
          if (this.mRemote
              .transact(TRANSACTION_getRadarImages, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            if (reply.readInt() != 0) {
              // Radar and satellite results both rebuild through WeatherImages.CREATOR.
              result = WeatherImages.CREATOR
                  .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getRadarImages(location, locale, size);
        } finally {
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      public WeatherImages getSatelliteImages(WeatherLocation location,
          String locale, String size) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        WeatherImages result;
        try {
          data
              .writeInterfaceToken(DESCRIPTOR);
          if (location != null) {
            data.writeInt(1);
            location.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeString(locale);
          data.writeString(size);
          // Same fallback rule as the other methods; a false transact with no default set still
          // parses the reply.
          if (this.mRemote
              .transact(TRANSACTION_getSatelliteImages, data, reply, 0)
              || IWeatherService.Stub
                  .getDefaultImpl() == null) {
            reply.readException();
            if (reply.readInt() != 0) {
              result = WeatherImages.CREATOR
                  .createFromParcel(reply);
            } else {
              result = null;
            }

            return result;
          }

          result =
              IWeatherService.Stub.getDefaultImpl()
                  .getSatelliteImages(location, locale, size);
        } finally {
          // Runs after the result has been built from the reply, so the data it reads is not
          // recycled before use.
          reply.recycle();
          data.recycle();
        }

        return result;
      }
    }
  }
}
