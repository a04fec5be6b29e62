package com.caltero.app.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltero.app.data.local.entities.TailoringOrderEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TailoringOrderDao_Impl implements TailoringOrderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TailoringOrderEntity> __insertionAdapterOfTailoringOrderEntity;

  private final EntityDeletionOrUpdateAdapter<TailoringOrderEntity> __updateAdapterOfTailoringOrderEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrder;

  private final SharedSQLiteStatement __preparedStmtOfClearOrders;

  public TailoringOrderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTailoringOrderEntity = new EntityInsertionAdapter<TailoringOrderEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `tailoring_orders` (`id`,`code`,`customerId`,`customerUsername`,`customerAvatarUrl`,`tailorId`,`tailorUsername`,`tailorAvatarUrl`,`title`,`clothingType`,`modelDescription`,`measurementsJson`,`color`,`fabricType`,`designDetails`,`city`,`neededBy`,`materialsProvider`,`suggestedPrice`,`suggestedDays`,`tailorOfferPrice`,`tailorOfferDays`,`finalPrice`,`finalDays`,`status`,`statusDisplay`,`currentStage`,`stageDisplay`,`isPaid`,`escrowHeld`,`deadline`,`remainingDays`,`isOverdue`,`trackingCode`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TailoringOrderEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCode());
        }
        statement.bindLong(3, entity.getCustomerId());
        if (entity.getCustomerUsername() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCustomerUsername());
        }
        if (entity.getCustomerAvatarUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCustomerAvatarUrl());
        }
        if (entity.getTailorId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getTailorId());
        }
        if (entity.getTailorUsername() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTailorUsername());
        }
        if (entity.getTailorAvatarUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTailorAvatarUrl());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTitle());
        }
        if (entity.getClothingType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getClothingType());
        }
        if (entity.getModelDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getModelDescription());
        }
        if (entity.getMeasurementsJson() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getMeasurementsJson());
        }
        if (entity.getColor() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getColor());
        }
        if (entity.getFabricType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFabricType());
        }
        if (entity.getDesignDetails() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getDesignDetails());
        }
        if (entity.getCity() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCity());
        }
        if (entity.getNeededBy() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getNeededBy());
        }
        if (entity.getMaterialsProvider() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getMaterialsProvider());
        }
        statement.bindLong(19, entity.getSuggestedPrice());
        statement.bindLong(20, entity.getSuggestedDays());
        if (entity.getTailorOfferPrice() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getTailorOfferPrice());
        }
        if (entity.getTailorOfferDays() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getTailorOfferDays());
        }
        if (entity.getFinalPrice() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getFinalPrice());
        }
        if (entity.getFinalDays() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getFinalDays());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getStatus());
        }
        if (entity.getStatusDisplay() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getStatusDisplay());
        }
        if (entity.getCurrentStage() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getCurrentStage());
        }
        if (entity.getStageDisplay() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getStageDisplay());
        }
        final int _tmp = entity.isPaid() ? 1 : 0;
        statement.bindLong(29, _tmp);
        statement.bindLong(30, entity.getEscrowHeld());
        if (entity.getDeadline() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getDeadline());
        }
        if (entity.getRemainingDays() == null) {
          statement.bindNull(32);
        } else {
          statement.bindDouble(32, entity.getRemainingDays());
        }
        final int _tmp_1 = entity.isOverdue() ? 1 : 0;
        statement.bindLong(33, _tmp_1);
        if (entity.getTrackingCode() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getTrackingCode());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getUpdatedAt());
        }
      }
    };
    this.__updateAdapterOfTailoringOrderEntity = new EntityDeletionOrUpdateAdapter<TailoringOrderEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `tailoring_orders` SET `id` = ?,`code` = ?,`customerId` = ?,`customerUsername` = ?,`customerAvatarUrl` = ?,`tailorId` = ?,`tailorUsername` = ?,`tailorAvatarUrl` = ?,`title` = ?,`clothingType` = ?,`modelDescription` = ?,`measurementsJson` = ?,`color` = ?,`fabricType` = ?,`designDetails` = ?,`city` = ?,`neededBy` = ?,`materialsProvider` = ?,`suggestedPrice` = ?,`suggestedDays` = ?,`tailorOfferPrice` = ?,`tailorOfferDays` = ?,`finalPrice` = ?,`finalDays` = ?,`status` = ?,`statusDisplay` = ?,`currentStage` = ?,`stageDisplay` = ?,`isPaid` = ?,`escrowHeld` = ?,`deadline` = ?,`remainingDays` = ?,`isOverdue` = ?,`trackingCode` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TailoringOrderEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCode());
        }
        statement.bindLong(3, entity.getCustomerId());
        if (entity.getCustomerUsername() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCustomerUsername());
        }
        if (entity.getCustomerAvatarUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCustomerAvatarUrl());
        }
        if (entity.getTailorId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getTailorId());
        }
        if (entity.getTailorUsername() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTailorUsername());
        }
        if (entity.getTailorAvatarUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTailorAvatarUrl());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTitle());
        }
        if (entity.getClothingType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getClothingType());
        }
        if (entity.getModelDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getModelDescription());
        }
        if (entity.getMeasurementsJson() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getMeasurementsJson());
        }
        if (entity.getColor() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getColor());
        }
        if (entity.getFabricType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFabricType());
        }
        if (entity.getDesignDetails() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getDesignDetails());
        }
        if (entity.getCity() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCity());
        }
        if (entity.getNeededBy() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getNeededBy());
        }
        if (entity.getMaterialsProvider() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getMaterialsProvider());
        }
        statement.bindLong(19, entity.getSuggestedPrice());
        statement.bindLong(20, entity.getSuggestedDays());
        if (entity.getTailorOfferPrice() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getTailorOfferPrice());
        }
        if (entity.getTailorOfferDays() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getTailorOfferDays());
        }
        if (entity.getFinalPrice() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getFinalPrice());
        }
        if (entity.getFinalDays() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getFinalDays());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getStatus());
        }
        if (entity.getStatusDisplay() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getStatusDisplay());
        }
        if (entity.getCurrentStage() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getCurrentStage());
        }
        if (entity.getStageDisplay() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getStageDisplay());
        }
        final int _tmp = entity.isPaid() ? 1 : 0;
        statement.bindLong(29, _tmp);
        statement.bindLong(30, entity.getEscrowHeld());
        if (entity.getDeadline() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getDeadline());
        }
        if (entity.getRemainingDays() == null) {
          statement.bindNull(32);
        } else {
          statement.bindDouble(32, entity.getRemainingDays());
        }
        final int _tmp_1 = entity.isOverdue() ? 1 : 0;
        statement.bindLong(33, _tmp_1);
        if (entity.getTrackingCode() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getTrackingCode());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getCreatedAt());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getUpdatedAt());
        }
        statement.bindLong(37, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateOrderStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE tailoring_orders SET status = ?, statusDisplay = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOrder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tailoring_orders WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearOrders = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tailoring_orders";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrders(final List<TailoringOrderEntity> orders,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTailoringOrderEntity.insert(orders);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertOrder(final TailoringOrderEntity order,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTailoringOrderEntity.insert(order);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateOrder(final TailoringOrderEntity order,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfTailoringOrderEntity.handle(order);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateOrderStatus(final int orderId, final String status, final String statusDisplay,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrderStatus.acquire();
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        if (statusDisplay == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, statusDisplay);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, orderId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateOrderStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOrder(final int orderId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrder.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, orderId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteOrder.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clearOrders(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearOrders.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearOrders.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<TailoringOrderEntity>> getAllOrders() {
    final String _sql = "SELECT * FROM tailoring_orders ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tailoring_orders"}, new Callable<List<TailoringOrderEntity>>() {
      @Override
      @NonNull
      public List<TailoringOrderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "customerUsername");
          final int _cursorIndexOfCustomerAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customerAvatarUrl");
          final int _cursorIndexOfTailorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorId");
          final int _cursorIndexOfTailorUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorUsername");
          final int _cursorIndexOfTailorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorAvatarUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfClothingType = CursorUtil.getColumnIndexOrThrow(_cursor, "clothingType");
          final int _cursorIndexOfModelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDescription");
          final int _cursorIndexOfMeasurementsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementsJson");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfFabricType = CursorUtil.getColumnIndexOrThrow(_cursor, "fabricType");
          final int _cursorIndexOfDesignDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "designDetails");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfNeededBy = CursorUtil.getColumnIndexOrThrow(_cursor, "neededBy");
          final int _cursorIndexOfMaterialsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsProvider");
          final int _cursorIndexOfSuggestedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedPrice");
          final int _cursorIndexOfSuggestedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedDays");
          final int _cursorIndexOfTailorOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferPrice");
          final int _cursorIndexOfTailorOfferDays = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferDays");
          final int _cursorIndexOfFinalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "finalPrice");
          final int _cursorIndexOfFinalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "finalDays");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDisplay");
          final int _cursorIndexOfCurrentStage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStage");
          final int _cursorIndexOfStageDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDisplay");
          final int _cursorIndexOfIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaid");
          final int _cursorIndexOfEscrowHeld = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowHeld");
          final int _cursorIndexOfDeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline");
          final int _cursorIndexOfRemainingDays = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingDays");
          final int _cursorIndexOfIsOverdue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverdue");
          final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingCode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<TailoringOrderEntity> _result = new ArrayList<TailoringOrderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TailoringOrderEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final int _tmpCustomerId;
            _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            final String _tmpCustomerUsername;
            if (_cursor.isNull(_cursorIndexOfCustomerUsername)) {
              _tmpCustomerUsername = null;
            } else {
              _tmpCustomerUsername = _cursor.getString(_cursorIndexOfCustomerUsername);
            }
            final String _tmpCustomerAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfCustomerAvatarUrl)) {
              _tmpCustomerAvatarUrl = null;
            } else {
              _tmpCustomerAvatarUrl = _cursor.getString(_cursorIndexOfCustomerAvatarUrl);
            }
            final Integer _tmpTailorId;
            if (_cursor.isNull(_cursorIndexOfTailorId)) {
              _tmpTailorId = null;
            } else {
              _tmpTailorId = _cursor.getInt(_cursorIndexOfTailorId);
            }
            final String _tmpTailorUsername;
            if (_cursor.isNull(_cursorIndexOfTailorUsername)) {
              _tmpTailorUsername = null;
            } else {
              _tmpTailorUsername = _cursor.getString(_cursorIndexOfTailorUsername);
            }
            final String _tmpTailorAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfTailorAvatarUrl)) {
              _tmpTailorAvatarUrl = null;
            } else {
              _tmpTailorAvatarUrl = _cursor.getString(_cursorIndexOfTailorAvatarUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpClothingType;
            if (_cursor.isNull(_cursorIndexOfClothingType)) {
              _tmpClothingType = null;
            } else {
              _tmpClothingType = _cursor.getString(_cursorIndexOfClothingType);
            }
            final String _tmpModelDescription;
            if (_cursor.isNull(_cursorIndexOfModelDescription)) {
              _tmpModelDescription = null;
            } else {
              _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
            }
            final String _tmpMeasurementsJson;
            if (_cursor.isNull(_cursorIndexOfMeasurementsJson)) {
              _tmpMeasurementsJson = null;
            } else {
              _tmpMeasurementsJson = _cursor.getString(_cursorIndexOfMeasurementsJson);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            final String _tmpFabricType;
            if (_cursor.isNull(_cursorIndexOfFabricType)) {
              _tmpFabricType = null;
            } else {
              _tmpFabricType = _cursor.getString(_cursorIndexOfFabricType);
            }
            final String _tmpDesignDetails;
            if (_cursor.isNull(_cursorIndexOfDesignDetails)) {
              _tmpDesignDetails = null;
            } else {
              _tmpDesignDetails = _cursor.getString(_cursorIndexOfDesignDetails);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpNeededBy;
            if (_cursor.isNull(_cursorIndexOfNeededBy)) {
              _tmpNeededBy = null;
            } else {
              _tmpNeededBy = _cursor.getString(_cursorIndexOfNeededBy);
            }
            final String _tmpMaterialsProvider;
            if (_cursor.isNull(_cursorIndexOfMaterialsProvider)) {
              _tmpMaterialsProvider = null;
            } else {
              _tmpMaterialsProvider = _cursor.getString(_cursorIndexOfMaterialsProvider);
            }
            final int _tmpSuggestedPrice;
            _tmpSuggestedPrice = _cursor.getInt(_cursorIndexOfSuggestedPrice);
            final int _tmpSuggestedDays;
            _tmpSuggestedDays = _cursor.getInt(_cursorIndexOfSuggestedDays);
            final Integer _tmpTailorOfferPrice;
            if (_cursor.isNull(_cursorIndexOfTailorOfferPrice)) {
              _tmpTailorOfferPrice = null;
            } else {
              _tmpTailorOfferPrice = _cursor.getInt(_cursorIndexOfTailorOfferPrice);
            }
            final Integer _tmpTailorOfferDays;
            if (_cursor.isNull(_cursorIndexOfTailorOfferDays)) {
              _tmpTailorOfferDays = null;
            } else {
              _tmpTailorOfferDays = _cursor.getInt(_cursorIndexOfTailorOfferDays);
            }
            final Integer _tmpFinalPrice;
            if (_cursor.isNull(_cursorIndexOfFinalPrice)) {
              _tmpFinalPrice = null;
            } else {
              _tmpFinalPrice = _cursor.getInt(_cursorIndexOfFinalPrice);
            }
            final Integer _tmpFinalDays;
            if (_cursor.isNull(_cursorIndexOfFinalDays)) {
              _tmpFinalDays = null;
            } else {
              _tmpFinalDays = _cursor.getInt(_cursorIndexOfFinalDays);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpStatusDisplay;
            if (_cursor.isNull(_cursorIndexOfStatusDisplay)) {
              _tmpStatusDisplay = null;
            } else {
              _tmpStatusDisplay = _cursor.getString(_cursorIndexOfStatusDisplay);
            }
            final String _tmpCurrentStage;
            if (_cursor.isNull(_cursorIndexOfCurrentStage)) {
              _tmpCurrentStage = null;
            } else {
              _tmpCurrentStage = _cursor.getString(_cursorIndexOfCurrentStage);
            }
            final String _tmpStageDisplay;
            if (_cursor.isNull(_cursorIndexOfStageDisplay)) {
              _tmpStageDisplay = null;
            } else {
              _tmpStageDisplay = _cursor.getString(_cursorIndexOfStageDisplay);
            }
            final boolean _tmpIsPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
            _tmpIsPaid = _tmp != 0;
            final int _tmpEscrowHeld;
            _tmpEscrowHeld = _cursor.getInt(_cursorIndexOfEscrowHeld);
            final String _tmpDeadline;
            if (_cursor.isNull(_cursorIndexOfDeadline)) {
              _tmpDeadline = null;
            } else {
              _tmpDeadline = _cursor.getString(_cursorIndexOfDeadline);
            }
            final Float _tmpRemainingDays;
            if (_cursor.isNull(_cursorIndexOfRemainingDays)) {
              _tmpRemainingDays = null;
            } else {
              _tmpRemainingDays = _cursor.getFloat(_cursorIndexOfRemainingDays);
            }
            final boolean _tmpIsOverdue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOverdue);
            _tmpIsOverdue = _tmp_1 != 0;
            final String _tmpTrackingCode;
            if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
              _tmpTrackingCode = null;
            } else {
              _tmpTrackingCode = _cursor.getString(_cursorIndexOfTrackingCode);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new TailoringOrderEntity(_tmpId,_tmpCode,_tmpCustomerId,_tmpCustomerUsername,_tmpCustomerAvatarUrl,_tmpTailorId,_tmpTailorUsername,_tmpTailorAvatarUrl,_tmpTitle,_tmpClothingType,_tmpModelDescription,_tmpMeasurementsJson,_tmpColor,_tmpFabricType,_tmpDesignDetails,_tmpCity,_tmpNeededBy,_tmpMaterialsProvider,_tmpSuggestedPrice,_tmpSuggestedDays,_tmpTailorOfferPrice,_tmpTailorOfferDays,_tmpFinalPrice,_tmpFinalDays,_tmpStatus,_tmpStatusDisplay,_tmpCurrentStage,_tmpStageDisplay,_tmpIsPaid,_tmpEscrowHeld,_tmpDeadline,_tmpRemainingDays,_tmpIsOverdue,_tmpTrackingCode,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<TailoringOrderEntity>> getOrdersAsCustomer(final int customerId) {
    final String _sql = "SELECT * FROM tailoring_orders WHERE customerId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, customerId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tailoring_orders"}, new Callable<List<TailoringOrderEntity>>() {
      @Override
      @NonNull
      public List<TailoringOrderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "customerUsername");
          final int _cursorIndexOfCustomerAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customerAvatarUrl");
          final int _cursorIndexOfTailorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorId");
          final int _cursorIndexOfTailorUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorUsername");
          final int _cursorIndexOfTailorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorAvatarUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfClothingType = CursorUtil.getColumnIndexOrThrow(_cursor, "clothingType");
          final int _cursorIndexOfModelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDescription");
          final int _cursorIndexOfMeasurementsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementsJson");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfFabricType = CursorUtil.getColumnIndexOrThrow(_cursor, "fabricType");
          final int _cursorIndexOfDesignDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "designDetails");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfNeededBy = CursorUtil.getColumnIndexOrThrow(_cursor, "neededBy");
          final int _cursorIndexOfMaterialsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsProvider");
          final int _cursorIndexOfSuggestedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedPrice");
          final int _cursorIndexOfSuggestedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedDays");
          final int _cursorIndexOfTailorOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferPrice");
          final int _cursorIndexOfTailorOfferDays = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferDays");
          final int _cursorIndexOfFinalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "finalPrice");
          final int _cursorIndexOfFinalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "finalDays");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDisplay");
          final int _cursorIndexOfCurrentStage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStage");
          final int _cursorIndexOfStageDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDisplay");
          final int _cursorIndexOfIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaid");
          final int _cursorIndexOfEscrowHeld = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowHeld");
          final int _cursorIndexOfDeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline");
          final int _cursorIndexOfRemainingDays = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingDays");
          final int _cursorIndexOfIsOverdue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverdue");
          final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingCode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<TailoringOrderEntity> _result = new ArrayList<TailoringOrderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TailoringOrderEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final int _tmpCustomerId;
            _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            final String _tmpCustomerUsername;
            if (_cursor.isNull(_cursorIndexOfCustomerUsername)) {
              _tmpCustomerUsername = null;
            } else {
              _tmpCustomerUsername = _cursor.getString(_cursorIndexOfCustomerUsername);
            }
            final String _tmpCustomerAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfCustomerAvatarUrl)) {
              _tmpCustomerAvatarUrl = null;
            } else {
              _tmpCustomerAvatarUrl = _cursor.getString(_cursorIndexOfCustomerAvatarUrl);
            }
            final Integer _tmpTailorId;
            if (_cursor.isNull(_cursorIndexOfTailorId)) {
              _tmpTailorId = null;
            } else {
              _tmpTailorId = _cursor.getInt(_cursorIndexOfTailorId);
            }
            final String _tmpTailorUsername;
            if (_cursor.isNull(_cursorIndexOfTailorUsername)) {
              _tmpTailorUsername = null;
            } else {
              _tmpTailorUsername = _cursor.getString(_cursorIndexOfTailorUsername);
            }
            final String _tmpTailorAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfTailorAvatarUrl)) {
              _tmpTailorAvatarUrl = null;
            } else {
              _tmpTailorAvatarUrl = _cursor.getString(_cursorIndexOfTailorAvatarUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpClothingType;
            if (_cursor.isNull(_cursorIndexOfClothingType)) {
              _tmpClothingType = null;
            } else {
              _tmpClothingType = _cursor.getString(_cursorIndexOfClothingType);
            }
            final String _tmpModelDescription;
            if (_cursor.isNull(_cursorIndexOfModelDescription)) {
              _tmpModelDescription = null;
            } else {
              _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
            }
            final String _tmpMeasurementsJson;
            if (_cursor.isNull(_cursorIndexOfMeasurementsJson)) {
              _tmpMeasurementsJson = null;
            } else {
              _tmpMeasurementsJson = _cursor.getString(_cursorIndexOfMeasurementsJson);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            final String _tmpFabricType;
            if (_cursor.isNull(_cursorIndexOfFabricType)) {
              _tmpFabricType = null;
            } else {
              _tmpFabricType = _cursor.getString(_cursorIndexOfFabricType);
            }
            final String _tmpDesignDetails;
            if (_cursor.isNull(_cursorIndexOfDesignDetails)) {
              _tmpDesignDetails = null;
            } else {
              _tmpDesignDetails = _cursor.getString(_cursorIndexOfDesignDetails);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpNeededBy;
            if (_cursor.isNull(_cursorIndexOfNeededBy)) {
              _tmpNeededBy = null;
            } else {
              _tmpNeededBy = _cursor.getString(_cursorIndexOfNeededBy);
            }
            final String _tmpMaterialsProvider;
            if (_cursor.isNull(_cursorIndexOfMaterialsProvider)) {
              _tmpMaterialsProvider = null;
            } else {
              _tmpMaterialsProvider = _cursor.getString(_cursorIndexOfMaterialsProvider);
            }
            final int _tmpSuggestedPrice;
            _tmpSuggestedPrice = _cursor.getInt(_cursorIndexOfSuggestedPrice);
            final int _tmpSuggestedDays;
            _tmpSuggestedDays = _cursor.getInt(_cursorIndexOfSuggestedDays);
            final Integer _tmpTailorOfferPrice;
            if (_cursor.isNull(_cursorIndexOfTailorOfferPrice)) {
              _tmpTailorOfferPrice = null;
            } else {
              _tmpTailorOfferPrice = _cursor.getInt(_cursorIndexOfTailorOfferPrice);
            }
            final Integer _tmpTailorOfferDays;
            if (_cursor.isNull(_cursorIndexOfTailorOfferDays)) {
              _tmpTailorOfferDays = null;
            } else {
              _tmpTailorOfferDays = _cursor.getInt(_cursorIndexOfTailorOfferDays);
            }
            final Integer _tmpFinalPrice;
            if (_cursor.isNull(_cursorIndexOfFinalPrice)) {
              _tmpFinalPrice = null;
            } else {
              _tmpFinalPrice = _cursor.getInt(_cursorIndexOfFinalPrice);
            }
            final Integer _tmpFinalDays;
            if (_cursor.isNull(_cursorIndexOfFinalDays)) {
              _tmpFinalDays = null;
            } else {
              _tmpFinalDays = _cursor.getInt(_cursorIndexOfFinalDays);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpStatusDisplay;
            if (_cursor.isNull(_cursorIndexOfStatusDisplay)) {
              _tmpStatusDisplay = null;
            } else {
              _tmpStatusDisplay = _cursor.getString(_cursorIndexOfStatusDisplay);
            }
            final String _tmpCurrentStage;
            if (_cursor.isNull(_cursorIndexOfCurrentStage)) {
              _tmpCurrentStage = null;
            } else {
              _tmpCurrentStage = _cursor.getString(_cursorIndexOfCurrentStage);
            }
            final String _tmpStageDisplay;
            if (_cursor.isNull(_cursorIndexOfStageDisplay)) {
              _tmpStageDisplay = null;
            } else {
              _tmpStageDisplay = _cursor.getString(_cursorIndexOfStageDisplay);
            }
            final boolean _tmpIsPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
            _tmpIsPaid = _tmp != 0;
            final int _tmpEscrowHeld;
            _tmpEscrowHeld = _cursor.getInt(_cursorIndexOfEscrowHeld);
            final String _tmpDeadline;
            if (_cursor.isNull(_cursorIndexOfDeadline)) {
              _tmpDeadline = null;
            } else {
              _tmpDeadline = _cursor.getString(_cursorIndexOfDeadline);
            }
            final Float _tmpRemainingDays;
            if (_cursor.isNull(_cursorIndexOfRemainingDays)) {
              _tmpRemainingDays = null;
            } else {
              _tmpRemainingDays = _cursor.getFloat(_cursorIndexOfRemainingDays);
            }
            final boolean _tmpIsOverdue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOverdue);
            _tmpIsOverdue = _tmp_1 != 0;
            final String _tmpTrackingCode;
            if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
              _tmpTrackingCode = null;
            } else {
              _tmpTrackingCode = _cursor.getString(_cursorIndexOfTrackingCode);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new TailoringOrderEntity(_tmpId,_tmpCode,_tmpCustomerId,_tmpCustomerUsername,_tmpCustomerAvatarUrl,_tmpTailorId,_tmpTailorUsername,_tmpTailorAvatarUrl,_tmpTitle,_tmpClothingType,_tmpModelDescription,_tmpMeasurementsJson,_tmpColor,_tmpFabricType,_tmpDesignDetails,_tmpCity,_tmpNeededBy,_tmpMaterialsProvider,_tmpSuggestedPrice,_tmpSuggestedDays,_tmpTailorOfferPrice,_tmpTailorOfferDays,_tmpFinalPrice,_tmpFinalDays,_tmpStatus,_tmpStatusDisplay,_tmpCurrentStage,_tmpStageDisplay,_tmpIsPaid,_tmpEscrowHeld,_tmpDeadline,_tmpRemainingDays,_tmpIsOverdue,_tmpTrackingCode,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<TailoringOrderEntity>> getOrdersAsTailor(final int tailorId) {
    final String _sql = "SELECT * FROM tailoring_orders WHERE tailorId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tailorId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tailoring_orders"}, new Callable<List<TailoringOrderEntity>>() {
      @Override
      @NonNull
      public List<TailoringOrderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "customerUsername");
          final int _cursorIndexOfCustomerAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customerAvatarUrl");
          final int _cursorIndexOfTailorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorId");
          final int _cursorIndexOfTailorUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorUsername");
          final int _cursorIndexOfTailorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorAvatarUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfClothingType = CursorUtil.getColumnIndexOrThrow(_cursor, "clothingType");
          final int _cursorIndexOfModelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDescription");
          final int _cursorIndexOfMeasurementsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementsJson");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfFabricType = CursorUtil.getColumnIndexOrThrow(_cursor, "fabricType");
          final int _cursorIndexOfDesignDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "designDetails");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfNeededBy = CursorUtil.getColumnIndexOrThrow(_cursor, "neededBy");
          final int _cursorIndexOfMaterialsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsProvider");
          final int _cursorIndexOfSuggestedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedPrice");
          final int _cursorIndexOfSuggestedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedDays");
          final int _cursorIndexOfTailorOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferPrice");
          final int _cursorIndexOfTailorOfferDays = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferDays");
          final int _cursorIndexOfFinalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "finalPrice");
          final int _cursorIndexOfFinalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "finalDays");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDisplay");
          final int _cursorIndexOfCurrentStage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStage");
          final int _cursorIndexOfStageDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDisplay");
          final int _cursorIndexOfIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaid");
          final int _cursorIndexOfEscrowHeld = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowHeld");
          final int _cursorIndexOfDeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline");
          final int _cursorIndexOfRemainingDays = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingDays");
          final int _cursorIndexOfIsOverdue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverdue");
          final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingCode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<TailoringOrderEntity> _result = new ArrayList<TailoringOrderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TailoringOrderEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final int _tmpCustomerId;
            _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            final String _tmpCustomerUsername;
            if (_cursor.isNull(_cursorIndexOfCustomerUsername)) {
              _tmpCustomerUsername = null;
            } else {
              _tmpCustomerUsername = _cursor.getString(_cursorIndexOfCustomerUsername);
            }
            final String _tmpCustomerAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfCustomerAvatarUrl)) {
              _tmpCustomerAvatarUrl = null;
            } else {
              _tmpCustomerAvatarUrl = _cursor.getString(_cursorIndexOfCustomerAvatarUrl);
            }
            final Integer _tmpTailorId;
            if (_cursor.isNull(_cursorIndexOfTailorId)) {
              _tmpTailorId = null;
            } else {
              _tmpTailorId = _cursor.getInt(_cursorIndexOfTailorId);
            }
            final String _tmpTailorUsername;
            if (_cursor.isNull(_cursorIndexOfTailorUsername)) {
              _tmpTailorUsername = null;
            } else {
              _tmpTailorUsername = _cursor.getString(_cursorIndexOfTailorUsername);
            }
            final String _tmpTailorAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfTailorAvatarUrl)) {
              _tmpTailorAvatarUrl = null;
            } else {
              _tmpTailorAvatarUrl = _cursor.getString(_cursorIndexOfTailorAvatarUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpClothingType;
            if (_cursor.isNull(_cursorIndexOfClothingType)) {
              _tmpClothingType = null;
            } else {
              _tmpClothingType = _cursor.getString(_cursorIndexOfClothingType);
            }
            final String _tmpModelDescription;
            if (_cursor.isNull(_cursorIndexOfModelDescription)) {
              _tmpModelDescription = null;
            } else {
              _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
            }
            final String _tmpMeasurementsJson;
            if (_cursor.isNull(_cursorIndexOfMeasurementsJson)) {
              _tmpMeasurementsJson = null;
            } else {
              _tmpMeasurementsJson = _cursor.getString(_cursorIndexOfMeasurementsJson);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            final String _tmpFabricType;
            if (_cursor.isNull(_cursorIndexOfFabricType)) {
              _tmpFabricType = null;
            } else {
              _tmpFabricType = _cursor.getString(_cursorIndexOfFabricType);
            }
            final String _tmpDesignDetails;
            if (_cursor.isNull(_cursorIndexOfDesignDetails)) {
              _tmpDesignDetails = null;
            } else {
              _tmpDesignDetails = _cursor.getString(_cursorIndexOfDesignDetails);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpNeededBy;
            if (_cursor.isNull(_cursorIndexOfNeededBy)) {
              _tmpNeededBy = null;
            } else {
              _tmpNeededBy = _cursor.getString(_cursorIndexOfNeededBy);
            }
            final String _tmpMaterialsProvider;
            if (_cursor.isNull(_cursorIndexOfMaterialsProvider)) {
              _tmpMaterialsProvider = null;
            } else {
              _tmpMaterialsProvider = _cursor.getString(_cursorIndexOfMaterialsProvider);
            }
            final int _tmpSuggestedPrice;
            _tmpSuggestedPrice = _cursor.getInt(_cursorIndexOfSuggestedPrice);
            final int _tmpSuggestedDays;
            _tmpSuggestedDays = _cursor.getInt(_cursorIndexOfSuggestedDays);
            final Integer _tmpTailorOfferPrice;
            if (_cursor.isNull(_cursorIndexOfTailorOfferPrice)) {
              _tmpTailorOfferPrice = null;
            } else {
              _tmpTailorOfferPrice = _cursor.getInt(_cursorIndexOfTailorOfferPrice);
            }
            final Integer _tmpTailorOfferDays;
            if (_cursor.isNull(_cursorIndexOfTailorOfferDays)) {
              _tmpTailorOfferDays = null;
            } else {
              _tmpTailorOfferDays = _cursor.getInt(_cursorIndexOfTailorOfferDays);
            }
            final Integer _tmpFinalPrice;
            if (_cursor.isNull(_cursorIndexOfFinalPrice)) {
              _tmpFinalPrice = null;
            } else {
              _tmpFinalPrice = _cursor.getInt(_cursorIndexOfFinalPrice);
            }
            final Integer _tmpFinalDays;
            if (_cursor.isNull(_cursorIndexOfFinalDays)) {
              _tmpFinalDays = null;
            } else {
              _tmpFinalDays = _cursor.getInt(_cursorIndexOfFinalDays);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpStatusDisplay;
            if (_cursor.isNull(_cursorIndexOfStatusDisplay)) {
              _tmpStatusDisplay = null;
            } else {
              _tmpStatusDisplay = _cursor.getString(_cursorIndexOfStatusDisplay);
            }
            final String _tmpCurrentStage;
            if (_cursor.isNull(_cursorIndexOfCurrentStage)) {
              _tmpCurrentStage = null;
            } else {
              _tmpCurrentStage = _cursor.getString(_cursorIndexOfCurrentStage);
            }
            final String _tmpStageDisplay;
            if (_cursor.isNull(_cursorIndexOfStageDisplay)) {
              _tmpStageDisplay = null;
            } else {
              _tmpStageDisplay = _cursor.getString(_cursorIndexOfStageDisplay);
            }
            final boolean _tmpIsPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
            _tmpIsPaid = _tmp != 0;
            final int _tmpEscrowHeld;
            _tmpEscrowHeld = _cursor.getInt(_cursorIndexOfEscrowHeld);
            final String _tmpDeadline;
            if (_cursor.isNull(_cursorIndexOfDeadline)) {
              _tmpDeadline = null;
            } else {
              _tmpDeadline = _cursor.getString(_cursorIndexOfDeadline);
            }
            final Float _tmpRemainingDays;
            if (_cursor.isNull(_cursorIndexOfRemainingDays)) {
              _tmpRemainingDays = null;
            } else {
              _tmpRemainingDays = _cursor.getFloat(_cursorIndexOfRemainingDays);
            }
            final boolean _tmpIsOverdue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOverdue);
            _tmpIsOverdue = _tmp_1 != 0;
            final String _tmpTrackingCode;
            if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
              _tmpTrackingCode = null;
            } else {
              _tmpTrackingCode = _cursor.getString(_cursorIndexOfTrackingCode);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new TailoringOrderEntity(_tmpId,_tmpCode,_tmpCustomerId,_tmpCustomerUsername,_tmpCustomerAvatarUrl,_tmpTailorId,_tmpTailorUsername,_tmpTailorAvatarUrl,_tmpTitle,_tmpClothingType,_tmpModelDescription,_tmpMeasurementsJson,_tmpColor,_tmpFabricType,_tmpDesignDetails,_tmpCity,_tmpNeededBy,_tmpMaterialsProvider,_tmpSuggestedPrice,_tmpSuggestedDays,_tmpTailorOfferPrice,_tmpTailorOfferDays,_tmpFinalPrice,_tmpFinalDays,_tmpStatus,_tmpStatusDisplay,_tmpCurrentStage,_tmpStageDisplay,_tmpIsPaid,_tmpEscrowHeld,_tmpDeadline,_tmpRemainingDays,_tmpIsOverdue,_tmpTrackingCode,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<TailoringOrderEntity> getOrderById(final int id) {
    final String _sql = "SELECT * FROM tailoring_orders WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tailoring_orders"}, new Callable<TailoringOrderEntity>() {
      @Override
      @Nullable
      public TailoringOrderEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "customerUsername");
          final int _cursorIndexOfCustomerAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customerAvatarUrl");
          final int _cursorIndexOfTailorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorId");
          final int _cursorIndexOfTailorUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorUsername");
          final int _cursorIndexOfTailorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorAvatarUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfClothingType = CursorUtil.getColumnIndexOrThrow(_cursor, "clothingType");
          final int _cursorIndexOfModelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDescription");
          final int _cursorIndexOfMeasurementsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementsJson");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfFabricType = CursorUtil.getColumnIndexOrThrow(_cursor, "fabricType");
          final int _cursorIndexOfDesignDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "designDetails");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfNeededBy = CursorUtil.getColumnIndexOrThrow(_cursor, "neededBy");
          final int _cursorIndexOfMaterialsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsProvider");
          final int _cursorIndexOfSuggestedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedPrice");
          final int _cursorIndexOfSuggestedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedDays");
          final int _cursorIndexOfTailorOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferPrice");
          final int _cursorIndexOfTailorOfferDays = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferDays");
          final int _cursorIndexOfFinalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "finalPrice");
          final int _cursorIndexOfFinalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "finalDays");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDisplay");
          final int _cursorIndexOfCurrentStage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStage");
          final int _cursorIndexOfStageDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDisplay");
          final int _cursorIndexOfIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaid");
          final int _cursorIndexOfEscrowHeld = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowHeld");
          final int _cursorIndexOfDeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline");
          final int _cursorIndexOfRemainingDays = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingDays");
          final int _cursorIndexOfIsOverdue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverdue");
          final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingCode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final TailoringOrderEntity _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final int _tmpCustomerId;
            _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            final String _tmpCustomerUsername;
            if (_cursor.isNull(_cursorIndexOfCustomerUsername)) {
              _tmpCustomerUsername = null;
            } else {
              _tmpCustomerUsername = _cursor.getString(_cursorIndexOfCustomerUsername);
            }
            final String _tmpCustomerAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfCustomerAvatarUrl)) {
              _tmpCustomerAvatarUrl = null;
            } else {
              _tmpCustomerAvatarUrl = _cursor.getString(_cursorIndexOfCustomerAvatarUrl);
            }
            final Integer _tmpTailorId;
            if (_cursor.isNull(_cursorIndexOfTailorId)) {
              _tmpTailorId = null;
            } else {
              _tmpTailorId = _cursor.getInt(_cursorIndexOfTailorId);
            }
            final String _tmpTailorUsername;
            if (_cursor.isNull(_cursorIndexOfTailorUsername)) {
              _tmpTailorUsername = null;
            } else {
              _tmpTailorUsername = _cursor.getString(_cursorIndexOfTailorUsername);
            }
            final String _tmpTailorAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfTailorAvatarUrl)) {
              _tmpTailorAvatarUrl = null;
            } else {
              _tmpTailorAvatarUrl = _cursor.getString(_cursorIndexOfTailorAvatarUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpClothingType;
            if (_cursor.isNull(_cursorIndexOfClothingType)) {
              _tmpClothingType = null;
            } else {
              _tmpClothingType = _cursor.getString(_cursorIndexOfClothingType);
            }
            final String _tmpModelDescription;
            if (_cursor.isNull(_cursorIndexOfModelDescription)) {
              _tmpModelDescription = null;
            } else {
              _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
            }
            final String _tmpMeasurementsJson;
            if (_cursor.isNull(_cursorIndexOfMeasurementsJson)) {
              _tmpMeasurementsJson = null;
            } else {
              _tmpMeasurementsJson = _cursor.getString(_cursorIndexOfMeasurementsJson);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            final String _tmpFabricType;
            if (_cursor.isNull(_cursorIndexOfFabricType)) {
              _tmpFabricType = null;
            } else {
              _tmpFabricType = _cursor.getString(_cursorIndexOfFabricType);
            }
            final String _tmpDesignDetails;
            if (_cursor.isNull(_cursorIndexOfDesignDetails)) {
              _tmpDesignDetails = null;
            } else {
              _tmpDesignDetails = _cursor.getString(_cursorIndexOfDesignDetails);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpNeededBy;
            if (_cursor.isNull(_cursorIndexOfNeededBy)) {
              _tmpNeededBy = null;
            } else {
              _tmpNeededBy = _cursor.getString(_cursorIndexOfNeededBy);
            }
            final String _tmpMaterialsProvider;
            if (_cursor.isNull(_cursorIndexOfMaterialsProvider)) {
              _tmpMaterialsProvider = null;
            } else {
              _tmpMaterialsProvider = _cursor.getString(_cursorIndexOfMaterialsProvider);
            }
            final int _tmpSuggestedPrice;
            _tmpSuggestedPrice = _cursor.getInt(_cursorIndexOfSuggestedPrice);
            final int _tmpSuggestedDays;
            _tmpSuggestedDays = _cursor.getInt(_cursorIndexOfSuggestedDays);
            final Integer _tmpTailorOfferPrice;
            if (_cursor.isNull(_cursorIndexOfTailorOfferPrice)) {
              _tmpTailorOfferPrice = null;
            } else {
              _tmpTailorOfferPrice = _cursor.getInt(_cursorIndexOfTailorOfferPrice);
            }
            final Integer _tmpTailorOfferDays;
            if (_cursor.isNull(_cursorIndexOfTailorOfferDays)) {
              _tmpTailorOfferDays = null;
            } else {
              _tmpTailorOfferDays = _cursor.getInt(_cursorIndexOfTailorOfferDays);
            }
            final Integer _tmpFinalPrice;
            if (_cursor.isNull(_cursorIndexOfFinalPrice)) {
              _tmpFinalPrice = null;
            } else {
              _tmpFinalPrice = _cursor.getInt(_cursorIndexOfFinalPrice);
            }
            final Integer _tmpFinalDays;
            if (_cursor.isNull(_cursorIndexOfFinalDays)) {
              _tmpFinalDays = null;
            } else {
              _tmpFinalDays = _cursor.getInt(_cursorIndexOfFinalDays);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpStatusDisplay;
            if (_cursor.isNull(_cursorIndexOfStatusDisplay)) {
              _tmpStatusDisplay = null;
            } else {
              _tmpStatusDisplay = _cursor.getString(_cursorIndexOfStatusDisplay);
            }
            final String _tmpCurrentStage;
            if (_cursor.isNull(_cursorIndexOfCurrentStage)) {
              _tmpCurrentStage = null;
            } else {
              _tmpCurrentStage = _cursor.getString(_cursorIndexOfCurrentStage);
            }
            final String _tmpStageDisplay;
            if (_cursor.isNull(_cursorIndexOfStageDisplay)) {
              _tmpStageDisplay = null;
            } else {
              _tmpStageDisplay = _cursor.getString(_cursorIndexOfStageDisplay);
            }
            final boolean _tmpIsPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
            _tmpIsPaid = _tmp != 0;
            final int _tmpEscrowHeld;
            _tmpEscrowHeld = _cursor.getInt(_cursorIndexOfEscrowHeld);
            final String _tmpDeadline;
            if (_cursor.isNull(_cursorIndexOfDeadline)) {
              _tmpDeadline = null;
            } else {
              _tmpDeadline = _cursor.getString(_cursorIndexOfDeadline);
            }
            final Float _tmpRemainingDays;
            if (_cursor.isNull(_cursorIndexOfRemainingDays)) {
              _tmpRemainingDays = null;
            } else {
              _tmpRemainingDays = _cursor.getFloat(_cursorIndexOfRemainingDays);
            }
            final boolean _tmpIsOverdue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOverdue);
            _tmpIsOverdue = _tmp_1 != 0;
            final String _tmpTrackingCode;
            if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
              _tmpTrackingCode = null;
            } else {
              _tmpTrackingCode = _cursor.getString(_cursorIndexOfTrackingCode);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _result = new TailoringOrderEntity(_tmpId,_tmpCode,_tmpCustomerId,_tmpCustomerUsername,_tmpCustomerAvatarUrl,_tmpTailorId,_tmpTailorUsername,_tmpTailorAvatarUrl,_tmpTitle,_tmpClothingType,_tmpModelDescription,_tmpMeasurementsJson,_tmpColor,_tmpFabricType,_tmpDesignDetails,_tmpCity,_tmpNeededBy,_tmpMaterialsProvider,_tmpSuggestedPrice,_tmpSuggestedDays,_tmpTailorOfferPrice,_tmpTailorOfferDays,_tmpFinalPrice,_tmpFinalDays,_tmpStatus,_tmpStatusDisplay,_tmpCurrentStage,_tmpStageDisplay,_tmpIsPaid,_tmpEscrowHeld,_tmpDeadline,_tmpRemainingDays,_tmpIsOverdue,_tmpTrackingCode,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<TailoringOrderEntity> getOrderByCode(final String code) {
    final String _sql = "SELECT * FROM tailoring_orders WHERE code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tailoring_orders"}, new Callable<TailoringOrderEntity>() {
      @Override
      @Nullable
      public TailoringOrderEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "customerUsername");
          final int _cursorIndexOfCustomerAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customerAvatarUrl");
          final int _cursorIndexOfTailorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorId");
          final int _cursorIndexOfTailorUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorUsername");
          final int _cursorIndexOfTailorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorAvatarUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfClothingType = CursorUtil.getColumnIndexOrThrow(_cursor, "clothingType");
          final int _cursorIndexOfModelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDescription");
          final int _cursorIndexOfMeasurementsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementsJson");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfFabricType = CursorUtil.getColumnIndexOrThrow(_cursor, "fabricType");
          final int _cursorIndexOfDesignDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "designDetails");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfNeededBy = CursorUtil.getColumnIndexOrThrow(_cursor, "neededBy");
          final int _cursorIndexOfMaterialsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsProvider");
          final int _cursorIndexOfSuggestedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedPrice");
          final int _cursorIndexOfSuggestedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedDays");
          final int _cursorIndexOfTailorOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferPrice");
          final int _cursorIndexOfTailorOfferDays = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferDays");
          final int _cursorIndexOfFinalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "finalPrice");
          final int _cursorIndexOfFinalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "finalDays");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDisplay");
          final int _cursorIndexOfCurrentStage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStage");
          final int _cursorIndexOfStageDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDisplay");
          final int _cursorIndexOfIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaid");
          final int _cursorIndexOfEscrowHeld = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowHeld");
          final int _cursorIndexOfDeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline");
          final int _cursorIndexOfRemainingDays = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingDays");
          final int _cursorIndexOfIsOverdue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverdue");
          final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingCode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final TailoringOrderEntity _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final int _tmpCustomerId;
            _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            final String _tmpCustomerUsername;
            if (_cursor.isNull(_cursorIndexOfCustomerUsername)) {
              _tmpCustomerUsername = null;
            } else {
              _tmpCustomerUsername = _cursor.getString(_cursorIndexOfCustomerUsername);
            }
            final String _tmpCustomerAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfCustomerAvatarUrl)) {
              _tmpCustomerAvatarUrl = null;
            } else {
              _tmpCustomerAvatarUrl = _cursor.getString(_cursorIndexOfCustomerAvatarUrl);
            }
            final Integer _tmpTailorId;
            if (_cursor.isNull(_cursorIndexOfTailorId)) {
              _tmpTailorId = null;
            } else {
              _tmpTailorId = _cursor.getInt(_cursorIndexOfTailorId);
            }
            final String _tmpTailorUsername;
            if (_cursor.isNull(_cursorIndexOfTailorUsername)) {
              _tmpTailorUsername = null;
            } else {
              _tmpTailorUsername = _cursor.getString(_cursorIndexOfTailorUsername);
            }
            final String _tmpTailorAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfTailorAvatarUrl)) {
              _tmpTailorAvatarUrl = null;
            } else {
              _tmpTailorAvatarUrl = _cursor.getString(_cursorIndexOfTailorAvatarUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpClothingType;
            if (_cursor.isNull(_cursorIndexOfClothingType)) {
              _tmpClothingType = null;
            } else {
              _tmpClothingType = _cursor.getString(_cursorIndexOfClothingType);
            }
            final String _tmpModelDescription;
            if (_cursor.isNull(_cursorIndexOfModelDescription)) {
              _tmpModelDescription = null;
            } else {
              _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
            }
            final String _tmpMeasurementsJson;
            if (_cursor.isNull(_cursorIndexOfMeasurementsJson)) {
              _tmpMeasurementsJson = null;
            } else {
              _tmpMeasurementsJson = _cursor.getString(_cursorIndexOfMeasurementsJson);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            final String _tmpFabricType;
            if (_cursor.isNull(_cursorIndexOfFabricType)) {
              _tmpFabricType = null;
            } else {
              _tmpFabricType = _cursor.getString(_cursorIndexOfFabricType);
            }
            final String _tmpDesignDetails;
            if (_cursor.isNull(_cursorIndexOfDesignDetails)) {
              _tmpDesignDetails = null;
            } else {
              _tmpDesignDetails = _cursor.getString(_cursorIndexOfDesignDetails);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpNeededBy;
            if (_cursor.isNull(_cursorIndexOfNeededBy)) {
              _tmpNeededBy = null;
            } else {
              _tmpNeededBy = _cursor.getString(_cursorIndexOfNeededBy);
            }
            final String _tmpMaterialsProvider;
            if (_cursor.isNull(_cursorIndexOfMaterialsProvider)) {
              _tmpMaterialsProvider = null;
            } else {
              _tmpMaterialsProvider = _cursor.getString(_cursorIndexOfMaterialsProvider);
            }
            final int _tmpSuggestedPrice;
            _tmpSuggestedPrice = _cursor.getInt(_cursorIndexOfSuggestedPrice);
            final int _tmpSuggestedDays;
            _tmpSuggestedDays = _cursor.getInt(_cursorIndexOfSuggestedDays);
            final Integer _tmpTailorOfferPrice;
            if (_cursor.isNull(_cursorIndexOfTailorOfferPrice)) {
              _tmpTailorOfferPrice = null;
            } else {
              _tmpTailorOfferPrice = _cursor.getInt(_cursorIndexOfTailorOfferPrice);
            }
            final Integer _tmpTailorOfferDays;
            if (_cursor.isNull(_cursorIndexOfTailorOfferDays)) {
              _tmpTailorOfferDays = null;
            } else {
              _tmpTailorOfferDays = _cursor.getInt(_cursorIndexOfTailorOfferDays);
            }
            final Integer _tmpFinalPrice;
            if (_cursor.isNull(_cursorIndexOfFinalPrice)) {
              _tmpFinalPrice = null;
            } else {
              _tmpFinalPrice = _cursor.getInt(_cursorIndexOfFinalPrice);
            }
            final Integer _tmpFinalDays;
            if (_cursor.isNull(_cursorIndexOfFinalDays)) {
              _tmpFinalDays = null;
            } else {
              _tmpFinalDays = _cursor.getInt(_cursorIndexOfFinalDays);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpStatusDisplay;
            if (_cursor.isNull(_cursorIndexOfStatusDisplay)) {
              _tmpStatusDisplay = null;
            } else {
              _tmpStatusDisplay = _cursor.getString(_cursorIndexOfStatusDisplay);
            }
            final String _tmpCurrentStage;
            if (_cursor.isNull(_cursorIndexOfCurrentStage)) {
              _tmpCurrentStage = null;
            } else {
              _tmpCurrentStage = _cursor.getString(_cursorIndexOfCurrentStage);
            }
            final String _tmpStageDisplay;
            if (_cursor.isNull(_cursorIndexOfStageDisplay)) {
              _tmpStageDisplay = null;
            } else {
              _tmpStageDisplay = _cursor.getString(_cursorIndexOfStageDisplay);
            }
            final boolean _tmpIsPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
            _tmpIsPaid = _tmp != 0;
            final int _tmpEscrowHeld;
            _tmpEscrowHeld = _cursor.getInt(_cursorIndexOfEscrowHeld);
            final String _tmpDeadline;
            if (_cursor.isNull(_cursorIndexOfDeadline)) {
              _tmpDeadline = null;
            } else {
              _tmpDeadline = _cursor.getString(_cursorIndexOfDeadline);
            }
            final Float _tmpRemainingDays;
            if (_cursor.isNull(_cursorIndexOfRemainingDays)) {
              _tmpRemainingDays = null;
            } else {
              _tmpRemainingDays = _cursor.getFloat(_cursorIndexOfRemainingDays);
            }
            final boolean _tmpIsOverdue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOverdue);
            _tmpIsOverdue = _tmp_1 != 0;
            final String _tmpTrackingCode;
            if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
              _tmpTrackingCode = null;
            } else {
              _tmpTrackingCode = _cursor.getString(_cursorIndexOfTrackingCode);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _result = new TailoringOrderEntity(_tmpId,_tmpCode,_tmpCustomerId,_tmpCustomerUsername,_tmpCustomerAvatarUrl,_tmpTailorId,_tmpTailorUsername,_tmpTailorAvatarUrl,_tmpTitle,_tmpClothingType,_tmpModelDescription,_tmpMeasurementsJson,_tmpColor,_tmpFabricType,_tmpDesignDetails,_tmpCity,_tmpNeededBy,_tmpMaterialsProvider,_tmpSuggestedPrice,_tmpSuggestedDays,_tmpTailorOfferPrice,_tmpTailorOfferDays,_tmpFinalPrice,_tmpFinalDays,_tmpStatus,_tmpStatusDisplay,_tmpCurrentStage,_tmpStageDisplay,_tmpIsPaid,_tmpEscrowHeld,_tmpDeadline,_tmpRemainingDays,_tmpIsOverdue,_tmpTrackingCode,_tmpCreatedAt,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllOrdersSync(final Continuation<? super List<TailoringOrderEntity>> $completion) {
    final String _sql = "SELECT * FROM tailoring_orders ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TailoringOrderEntity>>() {
      @Override
      @NonNull
      public List<TailoringOrderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "customerUsername");
          final int _cursorIndexOfCustomerAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "customerAvatarUrl");
          final int _cursorIndexOfTailorId = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorId");
          final int _cursorIndexOfTailorUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorUsername");
          final int _cursorIndexOfTailorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorAvatarUrl");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfClothingType = CursorUtil.getColumnIndexOrThrow(_cursor, "clothingType");
          final int _cursorIndexOfModelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDescription");
          final int _cursorIndexOfMeasurementsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementsJson");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfFabricType = CursorUtil.getColumnIndexOrThrow(_cursor, "fabricType");
          final int _cursorIndexOfDesignDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "designDetails");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfNeededBy = CursorUtil.getColumnIndexOrThrow(_cursor, "neededBy");
          final int _cursorIndexOfMaterialsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "materialsProvider");
          final int _cursorIndexOfSuggestedPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedPrice");
          final int _cursorIndexOfSuggestedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedDays");
          final int _cursorIndexOfTailorOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferPrice");
          final int _cursorIndexOfTailorOfferDays = CursorUtil.getColumnIndexOrThrow(_cursor, "tailorOfferDays");
          final int _cursorIndexOfFinalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "finalPrice");
          final int _cursorIndexOfFinalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "finalDays");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDisplay");
          final int _cursorIndexOfCurrentStage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStage");
          final int _cursorIndexOfStageDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDisplay");
          final int _cursorIndexOfIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaid");
          final int _cursorIndexOfEscrowHeld = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowHeld");
          final int _cursorIndexOfDeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline");
          final int _cursorIndexOfRemainingDays = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingDays");
          final int _cursorIndexOfIsOverdue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverdue");
          final int _cursorIndexOfTrackingCode = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingCode");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<TailoringOrderEntity> _result = new ArrayList<TailoringOrderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TailoringOrderEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            final int _tmpCustomerId;
            _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            final String _tmpCustomerUsername;
            _tmpCustomerUsername = _cursor.getString(_cursorIndexOfCustomerUsername);
            final String _tmpCustomerAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfCustomerAvatarUrl)) {
              _tmpCustomerAvatarUrl = null;
            } else {
              _tmpCustomerAvatarUrl = _cursor.getString(_cursorIndexOfCustomerAvatarUrl);
            }
            final Integer _tmpTailorId;
            if (_cursor.isNull(_cursorIndexOfTailorId)) {
              _tmpTailorId = null;
            } else {
              _tmpTailorId = _cursor.getInt(_cursorIndexOfTailorId);
            }
            final String _tmpTailorUsername;
            if (_cursor.isNull(_cursorIndexOfTailorUsername)) {
              _tmpTailorUsername = null;
            } else {
              _tmpTailorUsername = _cursor.getString(_cursorIndexOfTailorUsername);
            }
            final String _tmpTailorAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfTailorAvatarUrl)) {
              _tmpTailorAvatarUrl = null;
            } else {
              _tmpTailorAvatarUrl = _cursor.getString(_cursorIndexOfTailorAvatarUrl);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpClothingType;
            if (_cursor.isNull(_cursorIndexOfClothingType)) {
              _tmpClothingType = null;
            } else {
              _tmpClothingType = _cursor.getString(_cursorIndexOfClothingType);
            }
            final String _tmpModelDescription;
            if (_cursor.isNull(_cursorIndexOfModelDescription)) {
              _tmpModelDescription = null;
            } else {
              _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
            }
            final String _tmpMeasurementsJson;
            if (_cursor.isNull(_cursorIndexOfMeasurementsJson)) {
              _tmpMeasurementsJson = null;
            } else {
              _tmpMeasurementsJson = _cursor.getString(_cursorIndexOfMeasurementsJson);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            final String _tmpFabricType;
            if (_cursor.isNull(_cursorIndexOfFabricType)) {
              _tmpFabricType = null;
            } else {
              _tmpFabricType = _cursor.getString(_cursorIndexOfFabricType);
            }
            final String _tmpDesignDetails;
            if (_cursor.isNull(_cursorIndexOfDesignDetails)) {
              _tmpDesignDetails = null;
            } else {
              _tmpDesignDetails = _cursor.getString(_cursorIndexOfDesignDetails);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpNeededBy;
            if (_cursor.isNull(_cursorIndexOfNeededBy)) {
              _tmpNeededBy = null;
            } else {
              _tmpNeededBy = _cursor.getString(_cursorIndexOfNeededBy);
            }
            final String _tmpMaterialsProvider;
            _tmpMaterialsProvider = _cursor.getString(_cursorIndexOfMaterialsProvider);
            final int _tmpSuggestedPrice;
            _tmpSuggestedPrice = _cursor.getInt(_cursorIndexOfSuggestedPrice);
            final int _tmpSuggestedDays;
            _tmpSuggestedDays = _cursor.getInt(_cursorIndexOfSuggestedDays);
            final Integer _tmpTailorOfferPrice;
            if (_cursor.isNull(_cursorIndexOfTailorOfferPrice)) {
              _tmpTailorOfferPrice = null;
            } else {
              _tmpTailorOfferPrice = _cursor.getInt(_cursorIndexOfTailorOfferPrice);
            }
            final Integer _tmpTailorOfferDays;
            if (_cursor.isNull(_cursorIndexOfTailorOfferDays)) {
              _tmpTailorOfferDays = null;
            } else {
              _tmpTailorOfferDays = _cursor.getInt(_cursorIndexOfTailorOfferDays);
            }
            final Integer _tmpFinalPrice;
            if (_cursor.isNull(_cursorIndexOfFinalPrice)) {
              _tmpFinalPrice = null;
            } else {
              _tmpFinalPrice = _cursor.getInt(_cursorIndexOfFinalPrice);
            }
            final Integer _tmpFinalDays;
            if (_cursor.isNull(_cursorIndexOfFinalDays)) {
              _tmpFinalDays = null;
            } else {
              _tmpFinalDays = _cursor.getInt(_cursorIndexOfFinalDays);
            }
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpStatusDisplay;
            _tmpStatusDisplay = _cursor.getString(_cursorIndexOfStatusDisplay);
            final String _tmpCurrentStage;
            _tmpCurrentStage = _cursor.getString(_cursorIndexOfCurrentStage);
            final String _tmpStageDisplay;
            _tmpStageDisplay = _cursor.getString(_cursorIndexOfStageDisplay);
            final boolean _tmpIsPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
            _tmpIsPaid = _tmp != 0;
            final int _tmpEscrowHeld;
            _tmpEscrowHeld = _cursor.getInt(_cursorIndexOfEscrowHeld);
            final String _tmpDeadline;
            if (_cursor.isNull(_cursorIndexOfDeadline)) {
              _tmpDeadline = null;
            } else {
              _tmpDeadline = _cursor.getString(_cursorIndexOfDeadline);
            }
            final Float _tmpRemainingDays;
            if (_cursor.isNull(_cursorIndexOfRemainingDays)) {
              _tmpRemainingDays = null;
            } else {
              _tmpRemainingDays = _cursor.getFloat(_cursorIndexOfRemainingDays);
            }
            final boolean _tmpIsOverdue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOverdue);
            _tmpIsOverdue = _tmp_1 != 0;
            final String _tmpTrackingCode;
            if (_cursor.isNull(_cursorIndexOfTrackingCode)) {
              _tmpTrackingCode = null;
            } else {
              _tmpTrackingCode = _cursor.getString(_cursorIndexOfTrackingCode);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            _item = new TailoringOrderEntity(_tmpId,_tmpCode,_tmpCustomerId,_tmpCustomerUsername,_tmpCustomerAvatarUrl,_tmpTailorId,_tmpTailorUsername,_tmpTailorAvatarUrl,_tmpTitle,_tmpClothingType,_tmpModelDescription,_tmpMeasurementsJson,_tmpColor,_tmpFabricType,_tmpDesignDetails,_tmpCity,_tmpNeededBy,_tmpMaterialsProvider,_tmpSuggestedPrice,_tmpSuggestedDays,_tmpTailorOfferPrice,_tmpTailorOfferDays,_tmpFinalPrice,_tmpFinalDays,_tmpStatus,_tmpStatusDisplay,_tmpCurrentStage,_tmpStageDisplay,_tmpIsPaid,_tmpEscrowHeld,_tmpDeadline,_tmpRemainingDays,_tmpIsOverdue,_tmpTrackingCode,_tmpCreatedAt,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
