/*
 * Persists a printer offset pair per client IP, template name and I_SIGN value in table
 * SET_PRINTER_OFFSET through PrintDBHelper's DAO session, with OBJECT_MAPPER mapping the fields to
 * columns. Lookups first match records stored for the requesting IP. When none match, they fall
 * back to records linked to that IP as a child IP through OffsetIPRelativeAction. Removing a
 * setting deletes the matching rows and the child-IP links that point at related records.
 */
package com.fr.print;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.print.db.PrintDBHelper;
import com.fr.web.core.action.PrinterOffsetFilter;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一个用户对应了上次打印机对应的偏量( 这里的上次指的是上次的打印预览, 在打印时候沿用) 
 *

 */
public class PrinterOffsetAction implements Serializable{
	public static final String      TABLE_NAME = "SET_PRINTER_OFFSET";
	/**
	 * Stays -1 until set by the id constructor or setId; linked OffsetIPRelativeAction rows refer
	 * to it as their mother id.
	 */
	private long id = -1;         // 用于调整偏量之间的关联关系
	/**
	 * In an instance built without arguments, each of these fields holds its own column name, and
	 * CPTNAME is empty.
	 */
	private String IP = "IP";   // IP地址
	private String CPTNAME = "";
	private String OFFSET_X = "OFFSET_X"; // X方向上的偏量
	private String OFFSET_Y = "OFFSET_Y"; // Y方向上的偏量
	private String I_SIGN = "I_SIGN"; // I_SIGN
	
	public PrinterOffsetAction(){
		
	}
	
	/**
	 * ar must hold at least two values. Offsets are stored as text, so 1.5f becomes "1.5".
	 */
	public PrinterOffsetAction(String ip, float[]ar, String cptName, String i_sign){
		IP = ip;
		CPTNAME = cptName;
		OFFSET_X = String.valueOf(ar[0]);
		OFFSET_Y = String.valueOf(ar[1]);
		I_SIGN =i_sign;
	}

	public PrinterOffsetAction(long lj, String ip, float[]ar, String cptName, String i_sign){
		this(ip, ar, cptName, i_sign);
		id = lj;
	}

	/**
	 * 根据所给的column名取符合条件的记录
	 * 
	 * @param columnName column名
	 * @param value 值
	 * @return 列表
	 */
	public List listByFieldValue(String columnName, String value){
		return PrintDBHelper.createDAOSession().listByFieldValue(PrinterOffsetAction.class, columnName, value);
	}

	/**
	 * 取出I_SIGN相同而IP不同的记录
	 * @param ip IP地址
	 * @param i_sign I_SIGN的值
	 * @return 列表
	 */
	public List listDistinctIP(String ip, String i_sign){
		// Loads every record and keeps those with the given I_SIGN whose IP differs from ip.
		List resList = PrintDBHelper.createDAOSession().list(PrinterOffsetAction.class);
		List list = new ArrayList();
		for(Iterator it = resList.iterator(); it.hasNext();){
			PrinterOffsetAction poj = (PrinterOffsetAction) it.next();
			if(differentIP(ip, i_sign, poj)){
				list.add(poj);
			}
		}
		return list;
	}

	private boolean differentIP(String ip, String i_sign, PrinterOffsetAction poj) {
		return (ComparatorUtils.equals(poj.getI_Sign(), i_sign) && !ComparatorUtils.equals(poj.getIP(), ip));
	}

	/**
	 * 根据给定的条件删除记录
	 * @param retObj 条件对应的map
	 */
	public void deleteByMap(Map retObj){
		PrintDBHelper.createDAOSession().deleteByFields(PrinterOffsetAction.class, retObj);
	}

	/**
	 * 根据给出的IP地址，模板名和章节名取匹配的one2N关系对象
	 *
	 * @param ip IP地址
	 * @param cptName 模板名
	 * @param i_sign 章节名
	 * @param poa 自定义函数
	 * @return 符合条件的One2N关系对象
	 */
	public List getList(String ip, String cptName, String i_sign, PrinterOffsetFilter poa) {
		// Matches on IP first, then filters by template name and I_SIGN in memory. Each hit also
		// sets poa's label to its IP, so poa must not be null here.
		List retList = listByFieldValue("IP", ip);
		List freshList = new ArrayList();
		for(Iterator it = retList.iterator(); it.hasNext();){
			PrinterOffsetAction pa = (PrinterOffsetAction) it.next();
			if(ComparatorUtils.equals(cptName, pa.getCptName()) && ComparatorUtils.equals(i_sign, pa.getI_Sign())){
				freshList.add(pa);
				poa.setLabel(pa.getIP());// 自定义函数中作请求的部分选择
			}
		}

		if(!freshList.isEmpty()){
			return freshList;
		}
		// When there is no direct match, the lookup falls back to records reached through child-IP
		// links.
		return getRelativeList(ip, cptName, i_sign, poa);
	}

	public boolean insertOrUpdate(Object obj) {
		return PrintDBHelper.createDAOSession().saveOrUpdate(obj);
	}

	/**
	 * 根据给出的IP地址，章节名和模板名取出关联的对象
	 * @param ip IP地址
	 * @param cptName 模板名
	 * @param i_sign 章节名
	 * @param poa 自定义函数
	 * @return 关联对象
	 */
	public List getRelativeList(String ip, String cptName, String i_sign, PrinterOffsetFilter poa){
		// Mother ids are kept as strings, so each record id is turned into a string before the
		// contains check; id 7 matches "7".
		List retList = getRelativeIdList(ip);
		List tmpList = listByFieldValue("CPTNAME", cptName);
		List rList = new ArrayList();
		for(Iterator it = tmpList.iterator(); it.hasNext();){
			PrinterOffsetAction pf = (PrinterOffsetAction) it.next();
			if(retList.contains(String.valueOf(pf.getId())) && ComparatorUtils.equals(i_sign, pf.getI_Sign())){
				rList.add(pf);
				// poa may be null here, which is how removeLinkSetting calls it.
				if(poa != null){
					poa.setLabel(pf.getIP());// 自定义函数中作请求的部分选择
				}
			}
		}
		return rList;
	}

	public void removeSetting(Map retObj) {
		// Deletes the rows matching the map, then the child-IP links for records related to the
		// same IP, template and I_SIGN.
		deleteByMap(retObj);
		removeLinkSetting(retObj);
	}

	/**
	 * 当删除一个PrinterOffset对象时，删除二级IP和PrinterOffset对象的联系
	 * @param retObj 条件对象
	 */
	public void removeLinkSetting(Map retObj){
		// retObj must carry IP, CPTNAME and I_SIGN as strings; these keys are the column names.
		String ip = (String) retObj.get("IP");
		String cptName = (String) retObj.get("CPTNAME");
		String i_sign = (String) retObj.get("I_SIGN");
		List list = getRelativeList(ip, cptName, i_sign, null);
		PrinterOffsetAction pfa = new PrinterOffsetAction();
		for(Iterator it = list.iterator(); it.hasNext();){
			PrinterOffsetAction poa = (PrinterOffsetAction) it.next();
			// For each related record, every link between its id and this IP is deleted by primary
			// key.
			List tList = new OffsetIPRelativeAction().getRelativeList(poa.getId(), (String) retObj.get("IP"));
			for(Iterator ot = tList.iterator(); ot.hasNext();){
				OffsetIPRelativeAction oa = (OffsetIPRelativeAction) ot.next();
				PrintDBHelper.createDAOSession().deleteByPrimaryKey(OffsetIPRelativeAction.class, oa.getId());
			}
		}
	}
	
	/**
	 * 根据外部响应的IP地址取得与之相关联的记录id
	 * @param ip IP地址
	 * @return 传入IP地址所关联的母记录id列表
	 */
	private List getRelativeIdList(String ip) {
		List tmpList = getRelativeIPClassList(ip);
		List idList = new ArrayList();
		for(Iterator it = tmpList.iterator(); it.hasNext();){
			OffsetIPRelativeAction oa = (OffsetIPRelativeAction) it.next();
			idList.add(String.valueOf(oa.getMotherId()));
		}
		return idList;
	}
	
	/**
	 * 取出子ip为传入的ip的关联对象
	 * @param ip IP地址
	 * @return 关联列表 
	 */
	private List getRelativeIPClassList(String ip) {
		// Finds the link rows whose CHILDIP column equals ip.
		return PrintDBHelper.createDAOSession().listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", ip);
	}
	
	public long getId(){
		return id;
	}
	
	public String getIP(){
		return IP;
	}
	
	public String getCptName(){
		return CPTNAME;
	}
	
	public String getOffset_X(){
		return OFFSET_X;
	}
	
	public String getOffset_Y(){
		return OFFSET_Y;
	}
	
	public String getI_Sign(){
		return I_SIGN;
	}
	public void setId(long lj){
		id = lj;
	}
	
	/**
	 * id is the integer primary key. Every other field, offsets included, is a VARCHAR column of
	 * the width given, e.g. 20 for IP.
	 */
	public  static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
			PrinterOffsetAction.class, new Table(TABLE_NAME), new FieldColumnMapper[] {
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("IP", Types.VARCHAR,"IP",new ColumnSize(20), true),
            new CommonFieldColumnMapper("CPTNAME", Types.VARCHAR,"CPTNAME",new ColumnSize(50), true),
            new CommonFieldColumnMapper("OFFSET_X", Types.VARCHAR,"OFFSET_X",new ColumnSize(50), true),
            new CommonFieldColumnMapper("OFFSET_Y", Types.VARCHAR,"OFFSET_Y",new ColumnSize(50), true),
            new CommonFieldColumnMapper("I_SIGN", Types.VARCHAR,"I_SIGN",new ColumnSize(10), true)
    });

}
