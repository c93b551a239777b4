<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20170720">
 <FormAttr fitInBrowser="false" width="0" height="0"/>
 <TableDataMap>
  <TableData name="ds1" class="com.fr.data.impl.DBTableData">
   <Parameters>
    <Parameter>
     <Attributes name="year"/>
     <O t="I">2023</O>
    </Parameter>
   </Parameters>
   <Connection class="com.fr.data.impl.NameDatabaseConnection">
    <DatabaseName>FRDemo</DatabaseName>
   </Connection>
   <Query>SELECT ID, REGION, PRODUCT, AMOUNT FROM SALES WHERE SALE_YEAR = ${year} ORDER BY ID</Query>
  </TableData>
 </TableDataMap>
 <Layout class="com.fr.form.ui.container.WAbsoluteLayout">
  <Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
   <InnerWidget class="com.fr.form.ui.Label">
    <WidgetName name="title"/>
    <WidgetValue>
     <O t="S">Sales of the year</O>
    </WidgetValue>
   </InnerWidget>
   <BoundsAttr x="0" y="0" width="200" height="25"/>
  </Widget>
  <Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
   <InnerWidget class="com.fr.form.ui.ComboBox">
    <WidgetName name="year"/>
    <WidgetValue>
     <O t="S">2023</O>
    </WidgetValue>
    <Dictionary class="com.fr.data.impl.CustomDictionary">
     <Dict key="2023" value="2023"/>
     <Dict key="2024" value="2024"/>
    </Dictionary>
   </InnerWidget>
   <BoundsAttr x="200" y="0" width="100" height="25"/>
  </Widget>
  <Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
   <InnerWidget class="com.fr.form.ui.ElementCaseEditor">
    <WidgetName name="report0"/>
    <FormElementCase class="com.fr.report.worksheet.FormElementCase">
     <RowHeight defaultValue="723900"></RowHeight>
     <ColumnWidth defaultValue="2743200"></ColumnWidth>
     <CellElementList>
      <C c="0" r="0">
       <O t="S">Region</O>
      </C>
      <C c="1" r="0">
       <O t="S">Product</O>
      </C>
      <C c="2" r="0">
       <O t="S">Amount</O>
      </C>
      <C c="0" r="1">
       <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn">
        <Attributes dsName="ds1" columnName="REGION"/>
        <Complex/>
        <RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper">
         <Attr divideMode="0"/>
        </RG>
       </O>
       <Expand dir="0"/>
      </C>
      <C c="1" r="1">
       <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn">
        <Attributes dsName="ds1" columnName="PRODUCT"/>
        <Complex/>
        <RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper">
         <Attr divideMode="1"/>
        </RG>
       </O>
       <Expand dir="0"/>
      </C>
      <C c="2" r="1">
       <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn">
        <Attributes dsName="ds1" columnName="AMOUNT"/>
        <Complex/>
        <RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper">
         <Attr divideMode="1"/>
        </RG>
       </O>
       <Expand dir="0"/>
      </C>
     </CellElementList>
     <ReportAttrSet/>
    </FormElementCase>
   </InnerWidget>
   <BoundsAttr x="0" y="30" width="400" height="200"/>
  </Widget>
  <Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
   <InnerWidget class="com.fr.form.ui.BaseChartEditor">
    <WidgetName name="chart0"/>
    <ChartCollection class="com.fr.chart.stub.PlainChartCollection">
     <PlainChart title="Amounts" formula="=ds1.select(AMOUNT)"/>
    </ChartCollection>
   </InnerWidget>
   <BoundsAttr x="0" y="235" width="400" height="200"/>
  </Widget>
 </Layout>
</Form>