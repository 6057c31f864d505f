// Stand-in for the form platform: the model of an open form; a change outside beginInit/endInit marks it dirty and raises propertyChanged.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public abstract class AbstractFormDataModel implements IDataModel {

    private final MainEntityType entityType;

    private final Consumer<PropertyChangedArgs> propertyChangedListener;

    private DynamicObject dataEntity;

    private int initLevel;

    private boolean dataChanged;

    private final Set<String> changedKeys = new LinkedHashSet<>();

    private final Map<String, Integer> currentRows = new HashMap<>();

    protected AbstractFormDataModel(MainEntityType entityType, Consumer<PropertyChangedArgs> propertyChangedListener) {
        this.entityType = entityType;
        this.propertyChangedListener = propertyChangedListener;
    }

    /**
     * A new record with the design's default values, or a copy of the stored record.
     */
    public void loadData(DynamicObject stored) {
        if (stored != null) {
            dataEntity = stored.copy();
            return;
        }
        dataEntity = withDefaults(new DynamicObject(entityType.getName()), entityType.getProperties());
        entityType.getEntries().keySet().forEach(dataEntity::getDynamicObjectCollection);
    }

    private static DynamicObject withDefaults(DynamicObject record, DataEntityPropertyCollection properties) {
        for (IDataEntityProperty property : properties.values()) {
            record.set(property.getName(), ((FieldProp) property).getDefaultValue());
        }
        return record;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntryData) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    private DynamicObject target(String key, int rowIndex) {
        String entry = entityType.getEntryOf(key);
        return entry == null ? dataEntity : getEntryEntity(entry).get(rowIndex);
    }

    @Override
    public Object getValue(String key) {
        // In this stub an entry field is always read from row 0, whatever setEntryCurrentRowIndex
        // has stored, while the platform reads a field of an entry from that entry's current row.
        return getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return target(key, rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        // In this stub an entry field is always written to row 0, while the platform writes a
        // field of an entry to that entry's current row.
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        IDataEntityProperty property = entityType.findProperty(key);
        DynamicObject target = target(key, rowIndex);
        Object newValue = toStored(property, value);
        Object oldValue = target.get(key);
        if (QFilter.same(oldValue, newValue) && (oldValue == null) == (newValue == null)) {
            return;
        }
        target.set(key, newValue);
        if (initLevel == 0) {
            dataChanged = true;
            changedKeys.add(key);
            propertyChangedListener.accept(new PropertyChangedArgs(property,
                new ChangeData[]{new ChangeData(rowIndex, target, oldValue, newValue)}));
        }
    }

    /**
     * A basedata field given a pk holds the record that the store has under that pk.
     */
    private static Object toStored(IDataEntityProperty property, Object value) {
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            return DataStore.load(((BasedataProp) property).getBaseEntityId(), value);
        }
        return value;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(withDefaults(new DynamicObject(entryKey), entityType.getEntries().get(entryKey)));
        return rows.size() - 1;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = getEntryEntity(entryKey).get(createNewEntryRow(entryKey));
            for (Map.Entry<String, Object> value : setter.getRow(i).entrySet()) {
                row.set(value.getKey(), toStored(entityType.findProperty(value.getKey()), value.getValue()));
            }
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changedKeys.clear();
        }
    }

    @Override
    public String getChangeDesc() {
        return String.join(",", changedKeys);
    }
}
