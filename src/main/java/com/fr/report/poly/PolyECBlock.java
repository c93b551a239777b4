/*
 * Provides the concrete cell block: it runs through SheetEngine and computes pixel offsets for the
 * block's vertical and horizontal grid lines. Each grid-line getter reads the block's extent and
 * origin from a bounds copy and walks the matching size list from index 0.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.report.TemplateReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.Map;

public class PolyECBlock extends AbstractPolyECBlock{
	
    public PolyECBlock(){
    }
    
	protected SheetExecutor createSheetExecutor(TemplateReport report, AbstractPolyECBlock tlm, Map parameters, BlockSequenceExecutor engine) {
		// The engine receives this block itself, not the tlm copy that is passed in.
		return new SheetEngine(report, this, parameters, engine);
	}
	
	/**
     * 获取竖向线
     */
    public int [] getVerticalLine(){

    	UNIT width = getBounds().getWidth();
    	UNIT x = getBounds().getX();
    	

    	DynamicUnitList dul = this.getColumnWidthList_DEC();
    	return getPixColRowSize(dul, width, x);
    }
    
    /**
     * 获取横向线
     */
    public int [] getHorizontalLine(){

    	UNIT height = getBounds().getHeight();

    	UNIT y = getBounds().getY(); 

    	DynamicUnitList dul = this.getRowHeightList_DEC(); 
    	return getPixColRowSize(dul, height, y);
    }
    
    /**
     * Collects the range value from zero for index 0, 1, … while it does not exceed the extent.
     * Each one is shifted by the block's origin and turned into whole pixels by FU.toPixI. Bounds
     * must be set, because both callers dereference getBounds.
     */
    private int[] getPixColRowSize(DynamicUnitList dul, UNIT acctual, UNIT tmpY){
        
        IntList intList = new IntList();
        for (int i=0; ; i++) {
            
            UNIT rh = dul.getRangeValueFromZero(i);
            
            if (rh.subtract(acctual).more_than_zero()){
                break;
            }
            intList.add(FU.toPixI(rh.add(tmpY).toFU(), 96));
        }
        
        return intList.toArray();
    }
	
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Override equals.
     *
     * @param obj the object compared
     * @return if the object is equals to this bean, return true, or false.
     */
    public boolean equals(Object obj) {
    	// Equality also requires the other object to be a PolyECBlock.
    	return super.equals(obj) && obj instanceof PolyECBlock;
    }

}
