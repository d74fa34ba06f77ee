/*
 * Stores and loads launcher cards in the SQLite table `cards` through Room, translating each
 * CardEntity to 33 columns and back. Writes go through one insertion adapter, which does an
 * insert-or-replace per entity, and one reusable DELETE statement. Reads run a single SELECT
 * ordered by sortOrder and rebuild entities row by row from a cursor. Each DAO method hands a
 * Callable to CoroutinesRoom.execute along with the caller's Continuation, so the result arrives
 * when the suspending call resumes. The column list in the INSERT text, the bind indexes and the
 * CardEntity constructor arguments in getAll must stay in step, so adding or reordering a column
 * means editing all three together.
 */
package com.welbebex.launcher.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardDao_Impl implements CardDao {
  // Database handle shared by the insertion adapter, the DELETE statement and every query; all
  // transactions in this class begin and end on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertAll call; its bind method fills the 33
  // placeholders from one entity.
  private final EntityInsertionAdapter<CardEntity> __insertionAdapterOfCardEntity;

  // Reusable DELETE statement, taken with acquire and handed back with release around each use in
  // deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapter and the shared statement; no SQL runs against the database here, and
  // their SQL text is only produced when a statement is first needed.
  public CardDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardEntity = new EntityInsertionAdapter<CardEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row that clashes with a uniqueness constraint on `cards` is deleted
        // and replaced instead of making the insert fail, so saving an existing card overwrites
        // it. The N-th placeholder is filled by bind index N below, so placeholder 1 is id and
        // placeholder 33 is sortOrder.
        return "INSERT OR REPLACE INTO `cards` (`id`,`type`,`title`,`subtitle`,`iconName`,`colorName`,`gridSpanX`,`gridSpanY`,`isVisible`,`intentPackage`,`swipeActionsJson`,`galleryBucketId`,`galleryBucketName`,`isStackedBelow`,`gridCol`,`gridRow`,`gridInitialized`,`appWidgetId`,`widgetProviderPackage`,`widgetProviderClass`,`iconPackPackage`,`iconPackDrawableName`,`opacity`,`showRam`,`showStorage`,`useAppIcon`,`doubleTapPackage`,`notificationAppsJson`,`notificationMaxCount`,`commsAppsJson`,`commsNotifHiddenJson`,`backgroundImageUri`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Runs once per entity, before each execution of the insert. Every String column gets an
      // explicit bindNull when its value is null, because a null String cannot be passed to
      // bindString.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CardEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getType());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSubtitle());
        }
        if (entity.getIconName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getIconName());
        }
        if (entity.getColorName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getColorName());
        }
        // Grid spans are primitive ints, so they are bound directly with no null branch; an int
        // widens to the long that bindLong expects.
        statement.bindLong(7, entity.getGridSpanX());
        statement.bindLong(8, entity.getGridSpanY());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. getAll turns any
        // non-zero value back into true.
        final int _tmp = entity.isVisible() ? 1 : 0;
        statement.bindLong(9, _tmp);
        if (entity.getIntentPackage() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIntentPackage());
        }
        if (entity.getSwipeActionsJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSwipeActionsJson());
        }
        if (entity.getGalleryBucketId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getGalleryBucketId());
        }
        if (entity.getGalleryBucketName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getGalleryBucketName());
        }
        // Same 1/0 encoding for the stacked flag; the read side compares it with zero.
        final int _tmp_1 = entity.isStackedBelow() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        statement.bindLong(15, entity.getGridCol());
        statement.bindLong(16, entity.getGridRow());
        // gridInitialized goes to index 17, right after gridCol (15) and gridRow (16), in the same
        // order as the INSERT column list.
        final int _tmp_2 = entity.getGridInitialized() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        // appWidgetId is a primitive int, so it is always written as a number; there is no null
        // branch for this column.
        statement.bindLong(18, entity.getAppWidgetId());
        if (entity.getWidgetProviderPackage() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getWidgetProviderPackage());
        }
        if (entity.getWidgetProviderClass() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getWidgetProviderClass());
        }
        if (entity.getIconPackPackage() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIconPackPackage());
        }
        if (entity.getIconPackDrawableName() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getIconPackDrawableName());
        }
        // The float opacity widens to double for binding, and getAll reads it back with getFloat.
        // A value such as 0.5f round-trips exactly because every float fits in a double.
        statement.bindDouble(23, entity.getOpacity());
        // The RAM, storage and app-icon flags (indexes 24 to 26) each use the 1/0 encoding.
        final int _tmp_3 = entity.getShowRam() ? 1 : 0;
        statement.bindLong(24, _tmp_3);
        final int _tmp_4 = entity.getShowStorage() ? 1 : 0;
        statement.bindLong(25, _tmp_4);
        final int _tmp_5 = entity.getUseAppIcon() ? 1 : 0;
        statement.bindLong(26, _tmp_5);
        if (entity.getDoubleTapPackage() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getDoubleTapPackage());
        }
        if (entity.getNotificationAppsJson() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getNotificationAppsJson());
        }
        // notificationMaxCount is bound as a plain number; there is no range check here, so zero
        // or negative values are stored as given.
        statement.bindLong(29, entity.getNotificationMaxCount());
        if (entity.getCommsAppsJson() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getCommsAppsJson());
        }
        if (entity.getCommsNotifHiddenJson() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getCommsNotifHiddenJson());
        }
        if (entity.getBackgroundImageUri() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getBackgroundImageUri());
        }
        // sortOrder is the last placeholder (33). getAll sorts on this column, so it decides the
        // order in which cards come back.
        statement.bindLong(33, entity.getSortOrder());
      }
    };
    // No WHERE clause, so each execution removes every row in `cards`.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Fixed SQL with no placeholders, so the statement needs no binding between uses.
        final String _query = "DELETE FROM cards";
        return _query;
      }
    };
  }

  // The true argument tells Room the work runs in a transaction. The whole list goes in one
  // transaction, so it is stored completely or not at all. An empty list inserts nothing and still
  // commits. If two entities in the list clash on a unique key, the later one replaces the
  // earlier.
  @Override
  public Object insertAll(final List<CardEntity> cards, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction is opened before the adapter runs, so every per-row insert joins it
        // instead of committing on its own.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCardEntity.insert(cards);
          // Marks the transaction for commit only after all rows were inserted. If insert throws,
          // this line is skipped and endTransaction in the finally block rolls everything back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes all cards in its own transaction and completes with Unit once the commit is done.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared compiled DELETE; it must be given back through release whatever happens
        // below.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        // The nested try blocks first end the transaction and then release the statement, so the
        // statement is returned even if beginTransaction itself throws.
        try {
          __db.beginTransaction();
          try {
            // The number of rows deleted is returned here but ignored, so deleting from an empty
            // table counts as success.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Hands the statement back so a later deleteAll can reuse it.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns every card sorted by sortOrder ascending. Rows with equal sortOrder come back in no
  // fixed order, since the query has no second sort key.
  @Override
  public Object getAll(final Continuation<? super List<CardEntity>> $completion) {
    final String _sql = "SELECT * FROM cards ORDER BY sortOrder ASC";
    // Takes a pooled query object sized for zero bind arguments, because the SQL has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A cancellation signal created for this call and passed to CoroutinesRoom.execute together
    // with the query work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument means this read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CardEntity>>() {
      @Override
      @NonNull
      public List<CardEntity> call() throws Exception {
        // Opens a cursor over the whole result. Nothing is read until moveToNext is called in the
        // loop.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the column order that
          // SELECT * returns does not matter. A missing column makes getColumnIndexOrThrow throw
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
          final int _cursorIndexOfColorName = CursorUtil.getColumnIndexOrThrow(_cursor, "colorName");
          final int _cursorIndexOfGridSpanX = CursorUtil.getColumnIndexOrThrow(_cursor, "gridSpanX");
          final int _cursorIndexOfGridSpanY = CursorUtil.getColumnIndexOrThrow(_cursor, "gridSpanY");
          final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
          final int _cursorIndexOfIntentPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "intentPackage");
          final int _cursorIndexOfSwipeActionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "swipeActionsJson");
          final int _cursorIndexOfGalleryBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "galleryBucketId");
          final int _cursorIndexOfGalleryBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "galleryBucketName");
          final int _cursorIndexOfIsStackedBelow = CursorUtil.getColumnIndexOrThrow(_cursor, "isStackedBelow");
          final int _cursorIndexOfGridCol = CursorUtil.getColumnIndexOrThrow(_cursor, "gridCol");
          final int _cursorIndexOfGridRow = CursorUtil.getColumnIndexOrThrow(_cursor, "gridRow");
          final int _cursorIndexOfGridInitialized = CursorUtil.getColumnIndexOrThrow(_cursor, "gridInitialized");
          final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "appWidgetId");
          final int _cursorIndexOfWidgetProviderPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetProviderPackage");
          final int _cursorIndexOfWidgetProviderClass = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetProviderClass");
          final int _cursorIndexOfIconPackPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPackPackage");
          final int _cursorIndexOfIconPackDrawableName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPackDrawableName");
          final int _cursorIndexOfOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "opacity");
          final int _cursorIndexOfShowRam = CursorUtil.getColumnIndexOrThrow(_cursor, "showRam");
          final int _cursorIndexOfShowStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "showStorage");
          final int _cursorIndexOfUseAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "useAppIcon");
          final int _cursorIndexOfDoubleTapPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleTapPackage");
          final int _cursorIndexOfNotificationAppsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationAppsJson");
          final int _cursorIndexOfNotificationMaxCount = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMaxCount");
          final int _cursorIndexOfCommsAppsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "commsAppsJson");
          final int _cursorIndexOfCommsNotifHiddenJson = CursorUtil.getColumnIndexOrThrow(_cursor, "commsNotifHiddenJson");
          final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          // Sized from the row count. An empty table gives an empty list, never null.
          final List<CardEntity> _result = new ArrayList<CardEntity>(_cursor.getCount());
          // Each pass reads one row into local values and builds one CardEntity from them.
          while (_cursor.moveToNext()) {
            final CardEntity _item;
            final String _tmpId;
            // Text columns are checked for SQL NULL first, so a stored NULL becomes a null String
            // in the entity.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpIconName;
            if (_cursor.isNull(_cursorIndexOfIconName)) {
              _tmpIconName = null;
            } else {
              _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
            }
            final String _tmpColorName;
            if (_cursor.isNull(_cursorIndexOfColorName)) {
              _tmpColorName = null;
            } else {
              _tmpColorName = _cursor.getString(_cursorIndexOfColorName);
            }
            final int _tmpGridSpanX;
            // Int columns are read without a null check because the entity takes primitive ints
            // here.
            _tmpGridSpanX = _cursor.getInt(_cursorIndexOfGridSpanX);
            final int _tmpGridSpanY;
            _tmpGridSpanY = _cursor.getInt(_cursorIndexOfGridSpanY);
            final boolean _tmpIsVisible;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVisible);
            // Any non-zero stored value counts as true, so a row holding 2 still reads as visible.
            _tmpIsVisible = _tmp != 0;
            final String _tmpIntentPackage;
            if (_cursor.isNull(_cursorIndexOfIntentPackage)) {
              _tmpIntentPackage = null;
            } else {
              _tmpIntentPackage = _cursor.getString(_cursorIndexOfIntentPackage);
            }
            final String _tmpSwipeActionsJson;
            if (_cursor.isNull(_cursorIndexOfSwipeActionsJson)) {
              _tmpSwipeActionsJson = null;
            } else {
              _tmpSwipeActionsJson = _cursor.getString(_cursorIndexOfSwipeActionsJson);
            }
            final String _tmpGalleryBucketId;
            if (_cursor.isNull(_cursorIndexOfGalleryBucketId)) {
              _tmpGalleryBucketId = null;
            } else {
              _tmpGalleryBucketId = _cursor.getString(_cursorIndexOfGalleryBucketId);
            }
            final String _tmpGalleryBucketName;
            if (_cursor.isNull(_cursorIndexOfGalleryBucketName)) {
              _tmpGalleryBucketName = null;
            } else {
              _tmpGalleryBucketName = _cursor.getString(_cursorIndexOfGalleryBucketName);
            }
            final boolean _tmpIsStackedBelow;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsStackedBelow);
            _tmpIsStackedBelow = _tmp_1 != 0;
            final int _tmpGridCol;
            _tmpGridCol = _cursor.getInt(_cursorIndexOfGridCol);
            final int _tmpGridRow;
            _tmpGridRow = _cursor.getInt(_cursorIndexOfGridRow);
            final boolean _tmpGridInitialized;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfGridInitialized);
            _tmpGridInitialized = _tmp_2 != 0;
            final int _tmpAppWidgetId;
            // appWidgetId is read back as an int, matching the long it was bound as on insert.
            _tmpAppWidgetId = _cursor.getInt(_cursorIndexOfAppWidgetId);
            final String _tmpWidgetProviderPackage;
            if (_cursor.isNull(_cursorIndexOfWidgetProviderPackage)) {
              _tmpWidgetProviderPackage = null;
            } else {
              _tmpWidgetProviderPackage = _cursor.getString(_cursorIndexOfWidgetProviderPackage);
            }
            final String _tmpWidgetProviderClass;
            if (_cursor.isNull(_cursorIndexOfWidgetProviderClass)) {
              _tmpWidgetProviderClass = null;
            } else {
              _tmpWidgetProviderClass = _cursor.getString(_cursorIndexOfWidgetProviderClass);
            }
            final String _tmpIconPackPackage;
            if (_cursor.isNull(_cursorIndexOfIconPackPackage)) {
              _tmpIconPackPackage = null;
            } else {
              _tmpIconPackPackage = _cursor.getString(_cursorIndexOfIconPackPackage);
            }
            final String _tmpIconPackDrawableName;
            if (_cursor.isNull(_cursorIndexOfIconPackDrawableName)) {
              _tmpIconPackDrawableName = null;
            } else {
              _tmpIconPackDrawableName = _cursor.getString(_cursorIndexOfIconPackDrawableName);
            }
            final float _tmpOpacity;
            // Read as float, which narrows the double-precision value SQLite holds back to the
            // entity's float type.
            _tmpOpacity = _cursor.getFloat(_cursorIndexOfOpacity);
            final boolean _tmpShowRam;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowRam);
            _tmpShowRam = _tmp_3 != 0;
            final boolean _tmpShowStorage;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfShowStorage);
            _tmpShowStorage = _tmp_4 != 0;
            final boolean _tmpUseAppIcon;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfUseAppIcon);
            _tmpUseAppIcon = _tmp_5 != 0;
            final String _tmpDoubleTapPackage;
            if (_cursor.isNull(_cursorIndexOfDoubleTapPackage)) {
              _tmpDoubleTapPackage = null;
            } else {
              _tmpDoubleTapPackage = _cursor.getString(_cursorIndexOfDoubleTapPackage);
            }
            final String _tmpNotificationAppsJson;
            if (_cursor.isNull(_cursorIndexOfNotificationAppsJson)) {
              _tmpNotificationAppsJson = null;
            } else {
              _tmpNotificationAppsJson = _cursor.getString(_cursorIndexOfNotificationAppsJson);
            }
            final int _tmpNotificationMaxCount;
            // Read as a primitive int, matching how insertAll binds it with no null branch.
            _tmpNotificationMaxCount = _cursor.getInt(_cursorIndexOfNotificationMaxCount);
            final String _tmpCommsAppsJson;
            if (_cursor.isNull(_cursorIndexOfCommsAppsJson)) {
              _tmpCommsAppsJson = null;
            } else {
              _tmpCommsAppsJson = _cursor.getString(_cursorIndexOfCommsAppsJson);
            }
            final String _tmpCommsNotifHiddenJson;
            if (_cursor.isNull(_cursorIndexOfCommsNotifHiddenJson)) {
              _tmpCommsNotifHiddenJson = null;
            } else {
              _tmpCommsNotifHiddenJson = _cursor.getString(_cursorIndexOfCommsNotifHiddenJson);
            }
            final String _tmpBackgroundImageUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
              _tmpBackgroundImageUri = null;
            } else {
              _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
            }
            final int _tmpSortOrder;
            // sortOrder is read last, to match its position as the last constructor argument.
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            // The argument order here must match the CardEntity constructor exactly. Many
            // neighbouring arguments share a type, so a swap would still compile but would put
            // values in the wrong fields.
            _item = new CardEntity(_tmpId,_tmpType,_tmpTitle,_tmpSubtitle,_tmpIconName,_tmpColorName,_tmpGridSpanX,_tmpGridSpanY,_tmpIsVisible,_tmpIntentPackage,_tmpSwipeActionsJson,_tmpGalleryBucketId,_tmpGalleryBucketName,_tmpIsStackedBelow,_tmpGridCol,_tmpGridRow,_tmpGridInitialized,_tmpAppWidgetId,_tmpWidgetProviderPackage,_tmpWidgetProviderClass,_tmpIconPackPackage,_tmpIconPackDrawableName,_tmpOpacity,_tmpShowRam,_tmpShowStorage,_tmpUseAppIcon,_tmpDoubleTapPackage,_tmpNotificationAppsJson,_tmpNotificationMaxCount,_tmpCommsAppsJson,_tmpCommsNotifHiddenJson,_tmpBackgroundImageUri,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even if mapping a row throws. The cursor is closed, and the pooled query goes
          // back to its pool and must not be used after this.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to a String, int, float or boolean that Room
  // stores directly, so no type converter class is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
