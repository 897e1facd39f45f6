/*
 * Wraps greenDAO's AbstractDao so that most reads and writes catch every exception without logging
 * it. They fall back to null, an empty list, 0 or doing nothing. Subclasses supply the row mapping
 * and may override save(T), and saveOrUpdate and the per-row list save then reach that override.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.utils.CommonUtil;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Simple 简单实现，进行异常捕获
 * 
 */
public abstract class SimpleDao<T, K> extends AbstractDao<T, K> {

	public SimpleDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	public SimpleDao(DaoConfig config) {
		super(config);
	}

	/**
	 * 按主键加载，子类可覆盖该方法
	 */
	public synchronized T getForEq(Class<T> clazz, String columnName, K value){
		// A missing row and a failed load both come back as null.
		try {
			return load(value);
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized List<T> getAll(){
		return getAll(null);
	}
	
	public synchronized List<T> getAll(Class<T> clazz){
		try {
			return loadAll();
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	public synchronized long count(){
		try {
			return super.count();
		} catch (Exception e) {
			// A failure looks the same as an empty table.
			return 0;
		}
	}

	public void saveOrUpdate(T bean){
		try {
			// Insert or update is chosen by whether a row with the bean's key loads. A failed load
			// counts as no row.
			T t = load(getKey(bean));
			if(t == null){
				save(bean);
			}else{
				update(bean);
			}
		} catch (Exception e) {
		}
	}
	
	public void save(T bean){
		try {
			// An insert that throws, such as one on a duplicate key, is dropped without a trace.
			insert(bean);
		} catch (Exception e) {
		}
	}
	
	public void save(List<T> data, boolean isTransaction){
		if(CommonUtil.isEmpty(data)){
			return;
		}
		try {
			// insertInTx writes the whole list in one transaction, so one bad row loses them all.
			// The loop instead skips only the rows that fail, and runs each row through any
			// overriding save(T).
			if(isTransaction){
				insertInTx(data);
			}else{
				for(T t : data){
					save(t);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void update(List<T> data){
		if(CommonUtil.isEmpty(data)){
			return;
		}
		try {
			updateInTx(data);
		} catch (Exception e) {
		}
	}
	
	public void deleteInTx(T... entities){
		try {
			super.deleteInTx(entities);
		} catch (Exception e) {
		}
	}

	@Override
	public void deleteInTx(Iterable<T> entities){
		try {
			super.deleteInTx(entities);
		} catch (Exception e) {
		}
	}

	public void deleteAll(){
		try {
			super.deleteAll();
		} catch (Exception e) {
		}
	}
	
	public T load(K key){
		try{
			return super.load(key);
		} catch (Exception e) {
		}
		return null;
	}

	public WhereCondition notLike(Property property, Object value) {
		// The value is bound as a parameter, so callers add any % or _ wildcards themselves.
		return new WhereCondition.PropertyCondition(property, " NOT LIKE ?", value);
	}
	
	public void deleteIds(Collection<K> ids, Class<T> clazz) {
		try {
			// Removes all given keys in one transaction, and any error is swallowed.
			deleteByKeyInTx(ids);
		} catch (Exception e) {
		}
	}
	
}
