/*
 * Binds a report cell to one column of a named table data set and turns that data set's rows into
 * display groups. It filters rows by a condition, groups them with a RecordGrouper, optionally
 * sorts the groups by their value or by a formula, keeps a top, bottom, odd, even or listed
 * subset, and can replace each group's value with a result formula.
 * dealwith_condition_group_sort_select_result builds the whole array, applying the condition to
 * row indexes before grouping. dataIterator instead streams groups without sorting, selects them
 * by position and tests the condition on each group's value. Formulas run on the caller's
 * Calculator with a SingleRowNameSpace pushed for the group's first row and removed afterwards;
 * the class also reports dependence names, reads and writes XML, clones and paints its summary
 * text.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.BaseFormula;
import com.fr.base.BaseScriptUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.TableData;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.painter.TagPainter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.DependenceProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DSColumn extends TagPainter implements DependenceProvider {
	private String dsName;//对应的数据集
	private TableDataColumn column;//对应的列
	/**
	 * Shown as "(R)" by toString and saved as an attribute of the Complex tag.
	 */
	private boolean reselect = false;//是否重新查询
	private Condition condition;//条件
	private RecordGrouper grouper;//数据分组方式
	private Parameter[] parameters;//参数
	
	/**
	 * 0 leaves groups in grouper order; 1 sorts ascending; any other value sorts descending (see
	 * GroupComparableComparator).
	 */
	private int order = 0;//排不排序
	/**
	 * Evaluated once per group with that group's first row in scope; a leading '=' is optional.
	 */
	private String sortFormula = null;//排序用的公式
	/**
	 * Null means keys are compared with ComparatorUtils.compare; only XMLable comparators are
	 * written back by writeXML.
	 */
	private Comparator sortComparator = null;//排序用的Comparator
	/**
	 * Its type code picks a FilterTypeEnum; its count formula and serial list drive the selection.
	 */
	private SelectCount selectCount = null;//分组后取值
	/**
	 * Null, blank or "$$$" (with or without a leading '=') leave group values unchanged.
	 */
	private String result = null;//要显示的表达式

	public DSColumn() {
		super();
	}
	
	public String getDSName() {
		return dsName;
	}

	public void setDSName(String dsName) {
		this.dsName = dsName;
	}
	
	public Parameter[] getParameters() {
		// The field itself stays null, which isAttrNotEmpty and writeXML still see.
		return parameters == null ? new Parameter[0] : parameters;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * 取得列名.
	 * @return 列名.
	 */
	public String getColumnName() {
		return TableDataColumn.getColumnName(column);
	}

	/**
	 * 设置列名.
	 * @param columnName 列名.
	 */
	public void setColumnName(String columnName) {
		this.column = TableDataColumn.createColumn(columnName);
	}
	
	public TableDataColumn getColumn() {
		return column;
	}

	public void setColumn(TableDataColumn column) {
		this.column = column;
	}

	/**
	 * 取得条件.
	 * @return 条件.
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设定条件.
	 * @param condition 条件.
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 取得分组函数.
	 * @return 分组函数.
	 */
	public RecordGrouper getGrouper() {
		// The default is created on first read, but toString, writeXML and equals read the field
		// directly, so an unread null grouper shows as G(...) and writes no RG tag.
		if (grouper == null) {
			grouper = new FunctionGrouper();
		}
		return grouper;
	}

	/**
	 * 设定分组函数.
	 * @param grouper 分组函数.
	 */
	public void setGrouper(RecordGrouper grouper) {
		this.grouper = grouper;
	}

	public int getOrder(){
		return order;
	}
	
	public void setOrder(int order){
		this.order = order;
	}
	
	/**
	 * 获取排序公式
	 * 如果该项存在则按该项排序
	 * @return 排序公式
	 */
	public String getSortFormula() {
		return sortFormula;
	}
	
	public void setSortFormula(String formula){
		this.sortFormula = formula;
	}
	
	public boolean isReselect() {
		return reselect;
	}

	/**
	 * 是否重新查询
	 */
	public void setReselect(boolean reselect) {
		this.reselect = reselect;
	}
	
	public SelectCount getSelectCount() {
		return selectCount;
	}
	
	public void setSelectCount(SelectCount count) {
		this.selectCount = count;
	}
	
	/**
	 * 获取最终的显示内容，为公式结果
	 */
	public String getResult() {
		return this.result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public Iterator dataIterator(DataModel resultSet, final int column, 
			final int[] rowMap, final Calculator cal) {
		// Lazy path: selection and condition are applied per group as the iterator is walked, and
		// no sorting is done.
		return new DataIterator(getGrouper().groupIterator(resultSet, column, rowMap, cal), resultSet, cal);
		
	}
	
	public Group[] dealwith_condition_group_sort_select_result(DataModel resultSet, 
			final int column, final int[] rowMap, final Calculator cal) {
		// The condition narrows the row indexes before grouping, so groups only hold matching
		// rows; a null condition keeps rowMap as given.
		int[] rowMap_con = getCondition() == null ? rowMap : getCondition().evalTableData(resultSet,
				rowMap, column, cal);
		// Order is group, sort, select, result: TOP and BOTTOM therefore act on sorted groups, and
		// the result formula runs only on groups that were kept.
		Group[] groups = dealwith_result(
				dealwith_select(
						dealwith_sort(getGrouper().group(resultSet, column, rowMap_con, cal), 
								resultSet, cal),
						cal),
				resultSet, cal);
		return groups;
	}
	
	private Group[] dealwith_sort(Group[] groups, DataModel resultSet, Calculator cal){
		if(order == 0) return groups;

        // Each group's key is computed once here rather than in every comparison.
        GroupComparable[] cps = new GroupComparable[groups.length];
        for (int i = 0; i < cps.length; i++){
            Group group = groups[i];
            Object cp = null;
            if(sortFormula == null){
                cp = group.getValue();
            }else{
				// The RowsDataModel attribute exposes all rows of the group to the formula, while
				// the namespace binds the first row (-1 when the group has no rows) and the group
				// value.
				cal.setAttribute(RowsDataModel.KEY,
						new RowsDataModel(resultSet, group.getArray()));
				SingleRowNameSpace nameSpace =
						new SingleRowNameSpace(resultSet, group.getArray() == null
						|| group.getArray().length <= 0 ? -1 : group.getArray()[0] , group.getValue());
				cal.pushNameSpace(nameSpace);
				// The stripped text is stored back into the field, so later calls, dependence and
				// writeXML see the formula without '='.
				if(sortFormula.length() > 0 && sortFormula.charAt(0) == '='){
                    sortFormula = sortFormula.substring(1);
                }
				try {
					cp = cal.evalValue(sortFormula);
				} catch (UtilEvalError err) {
					String msg = "error happens at DSColumn.sort\n" +
							"formula expression is " + sortFormula + "\nerror message is " + err.getMessage();
					FRContext.getLogger().error(msg, err);
				}
				// Removing both lets the next group's formula see only its own rows.
				cal.removeNameSpace(nameSpace);
				cal.removeAttribute(RowsDataModel.KEY);
            }
            cps[i] = new GroupComparable(group, cp);
        }

		// Arrays.sort on objects is stable, so groups with equal keys keep their grouper order.
		Arrays.sort(cps, new GroupComparableComparator(sortComparator, order));
		for (int i = 0; i < cps.length; i++){
            // The caller's array is reordered in place and returned.
            groups[i] = cps[i].group;
        }	        

		return groups;

	}
	
	private Group[] dealwith_select(Group[] groups, Calculator cal){
		if(selectCount == null) return groups;
		
		// -1 means no count; TOP and BOTTOM then keep every group.
		int int_count = -1;
		String count = selectCount.getFormulaCount();
		if(StringUtils.isNotBlank(count)){
			try {
				Object cp = cal.evalValue(count);
				// For example a formula giving 3 yields 3, one giving 5.9 yields 5, and a null
				// result keeps -1.
				int_count = toCount(cp, int_count);
			} catch (UtilEvalError err) {
				String msg = "error happens at calculating DSColumn, SelectCount's formula\n" +
				"formula expression is " + count + "\nerror message is " + err.getMessage();
				FRContext.getLogger().error(msg, err);
			}
		}
		// An unknown type maps to UNDEFINE, which picks groups from the serial list just as
		// SPECIFY does.
		return FilterTypeEnum.getFilterByValue(selectCount.getType())
								.getGroup(int_count, selectCount, groups, cal);	
	}
	
	private Group[] dealwith_result(Group[] groups, DataModel resultSet, Calculator cal){
		if(shouldCCGroupByResult()){
			for(int i = 0; i < groups.length; i++){
				ccGroupByResult(groups[i],resultSet,cal);
			}
		}
		return groups;
	}
	
	private boolean shouldCCGroupByResult(){
		if(result == null) return false;
		
		// For example "=$$$" becomes "$$$" and returns false, while "=A1*2" returns true.
		String result_2 = (result.length() > 0 && result.charAt(0) == '=') ? 
                result.substring(1) : result;
		return !ComparatorUtils.equals("$$$", result_2) 
						&& !StringUtils.isBlank(result_2);
	}

	private void ccGroupByResult(Group group, DataModel resultSet, Calculator cal){
		SingleRowNameSpace ns = null;
        // Without rows or a result set no namespace is pushed, and the formula is evaluated in the
        // calculator's current scope.
        if (group.getArray() != null && group.getArray().length > 0) {
            if (resultSet != null) {
                ns = new SingleRowNameSpace(resultSet, group.getArray()[0], group.getValue());
                cal.pushNameSpace(ns);
            }
        }
        try {
			Object obj = cal.evalValue(result);
			// The group value is replaced by the formula output; on an evaluation error the
			// original value stays.
			group.setValue(obj);
		} catch (UtilEvalError e) {
			String msg = "error happens at calculate formula\n" +
					"formula expression is " + result + "\nerror message is " + e.getMessage();
			FRContext.getLogger().error(msg, e);
		}
		if (ns != null) {
            cal.removeNameSpace(ns);
        }
	}
	
	public void paint(Graphics g, int x, int y, int width, Style style) {
		// Draws the toString summary as the cell text.
		Style.paintCellStyleString((Graphics2D)g, x, y, this.toString(), style, width);
	}
	
	public String[] dependence(CalculatorProvider cal) {
		// Names are collected in the order data set parameters, own parameters, condition, sort
		// formula; duplicates are kept.
		ArrayList deList = new ArrayList();
		dependenceFromTabledata(cal, deList);
		dependenceFromPara(deList);
		dependenceFromCondition(deList, cal);
		dependenceFromFormula(deList);

		String rs[] = (String[]) deList.toArray(new String[deList.size()]);
		return rs;
	}
	
	private void dependenceFromTabledata(CalculatorProvider cal, ArrayList deList){
		TableDataSource tds = null;
		String dataName = getDSName();
		if(StringUtils.isEmpty(dataName)){
			return;
		}else{
			// Without a data source in the calculator no data set names are added; the provider is
			// later cast to Calculator, so it must be one.
			Object obj = cal.getAttribute(TableDataSource.KEY);
			if (obj == null) {
	            return;
	        }			
			tds = (TableDataSource) obj;
			TableData td = tds.getTableData(dataName);
			if(td == null){
				//重新取一遍
				td = DatasourceManager.getProviderInstance().getTableData(dataName);
				if(td == null) return;
			}
			ParameterProvider[] paras = td.getParameters((Calculator) cal);
            int pl = ArrayUtils.getLength(paras);
            for (int i = 0; i < pl; i++) {
                addSinglePara(paras[i], deList);
            }
		}
	}
	
	private void addSinglePara(ParameterProvider para, ArrayList deList){
		// Null parameters and parameters without a name add nothing.
		if(para == null){
			return;
		}
		
		if(para.getName() != null){
			deList.add(para.getName());
		}
	}
	
	private void dependenceFromPara(ArrayList deList){
		int len = ArrayUtils.getLength(parameters);
		for(int i = 0; i < len; i++){
			addSinglePara(parameters[i], deList);
		}
	}
	
	private void dependenceFromCondition(ArrayList deList, CalculatorProvider cal){
		if(condition == null){
			return;
		}
		
		deList.addAll(Arrays.asList(condition.dependence(cal)));
	}

	private void dependenceFromFormula(ArrayList deList){
		if(StringUtils.isEmpty(sortFormula)){
			return;
		}
		
		String[] POSTFIX = {};
		// A leading '=' is dropped when present; dealwith_sort may already have stripped it.
		String formula = sortFormula.charAt(0) == '=' ? sortFormula.substring(1) : sortFormula;
		deList.addAll(Arrays.asList(BaseScriptUtils.getDependenceByFormula(formula)));
		
	}	
	
	/**
	 * Builds "<dsName>." then "(R)" when reselect is set, then the grouping form around the
	 * column's string form, such as S(...), a summary function name with (...), the bare column,
	 * or G(...).
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(dsName).append('.');
		
		//若重新查询
		if (reselect) {
            sb.append("(R)");
        }
		
		// A FunctionGrouper in divide mode 1 and a MonoGrouper both show as S; any other grouper,
		// including null, falls to G.
		if (grouper instanceof FunctionGrouper && ((FunctionGrouper) grouper).getDivideMode() == 1) {
			sb.append('S').append('(');
		    sb.append(column);
		    sb.append(')');
		} else if (grouper instanceof MonoGrouper) {
			sb.append('S').append('(');
		    sb.append(column);
		    sb.append(')');
		} else if (grouper instanceof SummaryGrouper) {
			sb.append(DataCoreUtils.getFunctionDisplayName(((SummaryGrouper)grouper).getFunction()));
			sb.append('(');
		    sb.append(column);
		    sb.append(')');
		} else if (grouper instanceof IndexGrouper) {
		    sb.append(column);
		} else {
		    sb.append('G').append('(');
		    sb.append(column);
		    sb.append(')');
		}
		return sb.toString();
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Column, condition, grouper, select count and each parameter are cloned so edits to the
		// copy do not reach the original; sortComparator is not cloned here.
		DSColumn dsColumn = (DSColumn) super.clone();		
		
		if (this.column != null) {
			dsColumn.column = (TableDataColumn)this.column.clone();
		}
				
		if (this.condition != null) {
			dsColumn.condition = (Condition)this.condition.clone();
		}

		if (this.grouper != null) {
			dsColumn.grouper = (RecordGrouper)this.grouper.clone();
		}		
		
		if (this.selectCount != null) {
			dsColumn.selectCount = (SelectCount)this.selectCount.clone();
		}
		
		if (this.parameters != null) {
			int pl = this.parameters.length;
			dsColumn.parameters = new Parameter[pl];
			for (int i = 0; i < pl; i++) {
				dsColumn.parameters[i] = (Parameter)this.parameters[i].clone();
			}
		}
		
		return dsColumn;
	}

	/**
	 * 当前节点是孩子节点时的文件读取.
	 * @param reader XMLableReader对象
	 */
	public void readXML(XMLableReader reader) {
		// Only child nodes are handled; both RG and GC set the grouper, and both Result and
		// Object/O set result, so the tag read last wins.
		if (reader.isChildNode()) {
	        String tagName = reader.getTagName();
	        if ("Attributes".equals(tagName)) {
	        	readAttributes(reader);
	        } else if ("Condition".equals(tagName)) {
	        	this.condition = DataCoreXmlUtils.readXMLCondition(reader);
	        } else if (tagName.equals("Complex")) {
	        	setOrder(reader.getAttrAsInt("order", 0));
	        	setReselect(reader.getAttrAsBoolean("reselect", false));
	        } else if("Result".equals(tagName)){
	        	this.result = reader.getElementValue();
	        } else if ("SortFormula".equals(tagName)) {
	        	readSortFormula(reader);
	        } else if ("Comparator".equals(tagName)) {
	        	sortComparator = DataCoreXmlUtils.readXMLComparator(reader);
	        } else if("SelectCount".equals(tagName)) {
	        	selectCount = new SelectCount();
	        	reader.readXMLObject(selectCount);
	        } else if ("RG".equals(tagName)) {
	        	this.grouper = ReportXMLUtils.readXMLRecordGrouper(reader);
	        } else if ("Parameters".equals(tagName)) {
	        	final List tmpParameterList = new ArrayList();
	            reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("Parameter".equals(reader.getTagName())) {
		    	        	tmpParameterList.add(BaseXMLUtils.readParameter(reader));
	    	        	}
					}
	            });
	            // The list is never null; an empty Parameters tag leaves the existing parameters
	            // untouched.
	            if (tmpParameterList != null && !tmpParameterList.isEmpty()) {
	            	this.parameters = new Parameter[tmpParameterList.size()];
	            	tmpParameterList.toArray(this.parameters);
	            }
	        }  else if ("Object".equals(tagName) || "O".equals(tagName)) {
	        	Object widget = GeneralXMLTools.readObject(reader);
				this.result = ((BaseFormula) widget).getContent();
	        } else if ("GC".equals(tagName)) {
	        	this.setGrouper(ReportXMLUtils.readXMLRecordGrouper(reader));
	        }
		}
	}
	
	/**
	 *  根据读取的XML流，读展示的属性数据
	 *  @param reader：XMLableReader
	 * */
	private void readAttributes(XMLableReader reader){
		// The legacy dbName attribute is read first, so a dsName attribute, when present,
		// overrides it.
		String real_dbName = null;
		if((real_dbName = reader.getAttrAsString("dbName", null)) != null){
			//兼容旧格式,直接根据"dbName"关键字取出dbName指为dsName
			setDSName(real_dbName);
		}
		
		String dsName = null;
		if((dsName = reader.getAttrAsString("dsName", null)) != null){
			// A value with exactly one dot takes its second part as the data set name; any other
			// value, such as "a.b.c", is kept whole.
			String[] dsc = dsName.split("\\.");
			if (dsc.length == 2) {//兼容旧格式,根据字符'.'拆分出dsName
				setDSName(dsc[1]);
				// When columnName is empty that same part names the column and the column
				// attributes are not read.
				if (StringUtils.isEmpty(reader.getAttrAsString("columnName", null))) {
					this.column = TableDataColumn.createColumn(dsc[1]);
					return;
				}
			} else {
				setDSName(dsName);
			}
		}
		
		this.column =  TableDataColumn.readXML(reader);
	}
	
	/**
	 * The result of a count formula as a count: a number truncated to an int, any other value
	 * read through its string form; null keeps the given count.
	 */
	private static int toCount(Object result, int count) {
		if (result instanceof Number) {
			return ((Number) result).intValue();
		}
		return result == null ? count : Integer.parseInt(result.toString());
	}

	private void readSortFormula(XMLableReader reader) {
		// Plain text content is used first; otherwise a nested Object/O child supplies a formula's
		// content or the object's string form.
		this.sortFormula = reader.getElementValue();
		if (this.sortFormula == null) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tagName = reader.getTagName();
						if ("Object".equals(tagName) || "O".equals(tagName)) {
							Object o = GeneralXMLTools.readObject(reader);
							if (o instanceof BaseFormula) {
								sortFormula = ((BaseFormula) o).getContent();
							} else {
								sortFormula = o + "";
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 给定一个输出流， 将内容按照一定的格式写到输出流中.
	 *
	 * @param writer 输出流
	 */
    public void writeXML(XMLPrintWriter writer) {
    	// Tags are written as Attributes, Condition, Complex, RG, SortFormula, Comparator,
    	// SelectCount, Result, Parameters; readXML accepts them in any order.
    	writer.startTAG("Attributes").attr("dsName", getDSName());
    	TableDataColumn.writeXML(writer, this.column);
    	writer.end();	
    	
    	DataCoreXmlUtils.writeXMLCondition(writer, condition);
    	
    	writer.startTAG("Complex");
    	
        // Default values 0 and false are omitted, matching the defaults readXML uses when the
        // attributes are absent.
        if (getOrder() != 0) {
            writer.attr("order", getOrder());
        }
    	
    	if (isReselect()) {
    		writer.attr("reselect", "true");
    	}
    	
    	writer.end();
    	
		if (grouper != null) {
			GeneralXMLTools.writeXMLable(writer, grouper, "RG");
		}
		
		if(sortFormula != null && sortFormula.length() > 0){
			writer.startTAG("SortFormula").textNode(sortFormula).end();
        }
		if(sortComparator instanceof XMLable){
			DataCoreXmlUtils.writeXMLComparator(writer,sortComparator);
		}

		if(selectCount != null){
			selectCount.writeXML(writer);
        }
		                  
		// Result is written whenever it is non-null, including "$$$".
		if(result != null){
			writer.startTAG("Result").textNode(result).end();
		}
		
        StableXMLUtils.writeParameters(writer, parameters);
    }
    
    /**判断是否有需要添加到XML的属性
     * 
     * */
    public boolean isAttrNotEmpty(){
    	// A condition whose string form is "()" counts as empty, and "$$$" counts as no result
    	// formula.
    	return reselect
	    	|| (condition != null && !"()".equals(condition.toString()))
	    	|| this.parameters != null
	        || this.order != 0
	    	|| this.sortFormula != null
	    	|| this.sortComparator != null
	    	|| this.selectCount != null
	    	|| (result != null && !"$$$".equals(result));
    }
    
	
	/**
	 * 比较此 DSColumn 是否与指定对象相等.
	 * 如果两个对象互为对方的列并且排序和比较公式也一样
	 * 那么就认为是相等的对象
	 * @param o DSColumn
	 * @return 如果两个对象互为对方的列并且排序和比较公式也一样,返回true
	 */
	public boolean equals(Object o) {
		// Equality compares every configured member, including the raw grouper field and the sort
		// comparator.
		if(this == o) return true;
		return o instanceof DSColumn && ComparatorUtils.equals(this.dsName, ((DSColumn)o).dsName) 
				&& ComparatorUtils.equals(this.column, ((DSColumn) o).column)
				&& this.reselect == ((DSColumn)o).reselect
				&& ComparatorUtils.equals(this.condition, ((DSColumn) o).condition)
				&& ComparatorUtils.equals(this.grouper, ((DSColumn) o).grouper)
				&& ComparatorUtils.equals(this.parameters, ((DSColumn) o).parameters) 
                && this.order == ((DSColumn) o).order
                && ComparatorUtils.equals(this.sortFormula, ((DSColumn) o).sortFormula) 
                && ComparatorUtils.equals(this.sortComparator, ((DSColumn) o).sortComparator) 
                && ComparatorUtils.equals(this.selectCount, ((DSColumn) o).selectCount)
                && ComparatorUtils.equals(this.result, ((DSColumn) o).result);
	}
		
	/**
	 * Pairs a group with its precomputed sort key so the sort never re-evaluates the formula.
	 */
	private static final class GroupComparable{
		private Group group;
		private Object comparable;
        public GroupComparable(Group group, Object comparable){
            this.group = group;
            this.comparable = comparable;
        }
	}
	
	private static final class GroupComparableComparator implements Comparator{
		private Comparator comparator = null;
		private int order = 1;
		
        public GroupComparableComparator(Comparator comparator, int order){
        	this.comparator = comparator;
        	this.order = order;
        }

		public int compare(Object o1, Object o2) {
			// Objects that are not GroupComparable compare as equal.
			if(o1 instanceof GroupComparable && o2 instanceof GroupComparable ){
				GroupComparable t1 = (GroupComparable)o1;
				GroupComparable t2 = (GroupComparable)o2;
				
				int cp = 0;
				if(comparator == null){
					cp = ComparatorUtils.compare(t1.comparable, t2.comparable);
				}else{
					cp = comparator.compare(t1.comparable, t2.comparable);
				}
				
				// 1为升序，其余取反
				if(order == 1){
					return cp;
				}else{
					// For example a comparison of 1 becomes -1, reversing the ascending order.
					return 0 - cp;
				}
			}
			return 0;
		}
		
	}
	
	/**
	 * Reads the enclosing column's selectCount, condition and result on every step, so changing
	 * them while iterating changes the output.
	 */
	private class DataIterator implements Iterator{
		private Iterator groupIterator;
		private Calculator cal;
		private DataModel resultSet;
		private Group curGroup = null;
        private int next_count = 0;
        /**
         * Stays -1 when there is no count formula or its evaluation fails.
         */
        private int select_count = -1;
        private IntList list;

		DataIterator(Iterator groupIterator, DataModel resultSet, Calculator cal){
			this.groupIterator = groupIterator;
			this.resultSet = resultSet;
			this.cal = cal;
			// Count and serial are evaluated once at construction, and here the serial formula
			// runs without a __count__ variable.
			if (selectCount != null) {
				if (StringUtils.isNotBlank(selectCount.getFormulaCount())) {
					try {
						select_count = toCount(cal.evalValue(selectCount.getFormulaCount()), select_count);
					} catch (UtilEvalError err) {
						String msg = "error happens at calculating DSColumn, SelectCount's formula\n" +
								"formula expression is " + selectCount.getFormulaCount() + "\nerror message is " + err.getMessage();
						FRContext.getLogger().error(msg, err);
					}
				}
				String indexString = selectCount.getSerial();
				boolean isFormula = indexString.length() > 0 && indexString.charAt(0) == '=';
				if (StringUtils.isNotBlank(indexString) && isFormula) {
					try {
						indexString = cal.evalValue(indexString.substring(1)).toString();
					} catch ( UtilEvalError err) {
						FRContext.getLogger().error(err.getMessage(), err);
					}
				}
				// For example "1,3" yields positions 1 and 3.
				int[] indexes = IntList.toIntArrayDecimal(indexString, ',');
				list = new IntList();
				for (int i = 0; i < indexes.length; i++) {
					list.add(indexes[i]);
				}
			}
		}
		

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			// Each call consumes groups until one passes, so hasNext must be called exactly once
			// before each next.
			while(groupIterator.hasNext()){
				// Position is 1-based and counts every group pulled, including ones the condition
				// later rejects, so position filters apply before the condition.
				next_count ++;
				this.curGroup = (Group)groupIterator.next();
				if(selectCount != null) {
					switch (FilterTypeEnum.getFilterByValue(selectCount.getType())){
						case TOP:
							if(next_count > select_count){
								curGroup = null;
								continue;
							}
							break;
						case BOTTOM:
							// BOTTOM keeps every group in this streaming path.
							break;
						case ODD:
							// Keeps positions 1, 3, 5 and so on; EVEN keeps 2, 4, 6.
							if(next_count%2 != 1){
								curGroup = null;
								continue;
							}
							break;
						case EVEN:
							if(next_count%2 != 0){
								curGroup = null;
								continue;
							}
							break;
						default:
							// SPECIFY and UNDEFINE both land here and keep only the positions
							// listed in the serial.
							if (list != null && !list.contain(next_count)) {
								curGroup = null;
								continue;
							}
					}	
				}
				
				// Unlike the array path, the condition is tested on the group's value rather than
				// on its rows.
				boolean shouldJumpOver = condition == null ? false :
					!condition.eval(curGroup.getValue(), cal);
				if(!shouldJumpOver){
					return true;
				}
				curGroup = null;
			}
			
			return false;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public Object next() {			
			// The result formula replaces the value of the returned group only, at the moment it
			// is handed out.
			if(shouldCCGroupByResult()){
				ccGroupByResult(curGroup, resultSet, cal);
			}
			return curGroup;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
