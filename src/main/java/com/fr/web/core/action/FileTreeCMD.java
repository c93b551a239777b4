/*
 * Builds a JSON tree of the directories under the web report path and prints it to the response.
 * actionCMD lists the top level, and buildTree turns each entry into a node and recurses into
 * subdirectories. sortDirectories decides which entries become nodes and in what order. Only
 * directories pass that filter, so plain files never appear in the tree.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成服务器目录树
 */
public class FileTreeCMD extends ActionNoSessionCMD {
	
	@Override
	public String getCMD() {
		return "ecp_tree";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
		IdGenerator idHelper = new IdGenerator();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// One generator is handed down through the whole recursion, so every node in a response
		// draws its id from the same sequence.
		JSONArray nodes = buildTree(new File(FRContext.getCurrentEnv().getWebReportPath()).listFiles(), new IdGenerator());
		writer.print(nodes);
		writer.flush();
		writer.close();
	}

	private JSONArray buildTree(File[]fileArray, IdGenerator idHelper){
		JSONArray nodes = new JSONArray();
		File[] files = sortDirectories(fileArray);
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			JSONObject node = new JSONObject();
			// The node is added before its fields are set. If a put fails with JSONException, the
			// partly filled node stays in the output after the error is logged.
			nodes.put(node);
			try {
				node.put("id", idHelper.generateId());
				//显示文字
				node.put("text", file.getName());
				//请求路径
				node.put("path", file.getAbsolutePath());
				node.put("complete", true);
				node.put("isexpand", false);
				// hasChildren is set for every directory, even an empty one. ChildNodes is added
				// only when the directory lists at least one entry, and it can still be an empty
				// array when all those entries are files.
				if(file.isDirectory()){
					node.put("hasChildren", true);
					File[] childFiles = file.listFiles();
					if(childFiles!=null&&childFiles.length>0){
						//递归deal
						JSONArray childNodes = buildTree(childFiles, idHelper);
						node.put("ChildNodes", childNodes);
					}
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(),e);
			}
		}
		return nodes;
	}

	/**
	 * Keeps only the directories and sorts them, directories before files, with names compared
	 * case-insensitively. For example, b, A, c come out as A, b, c.
	 */
	private File[] sortDirectories(File files[]){
		List<File> directories = new ArrayList<File>();
		for (int i=0; i < files.length; i++) {
			if(files[i].isDirectory())
				directories.add(files[i]);
		}
		File[] fileNodes = new File[directories.size()];
		int count = 0;
		Iterator<File> it = directories.iterator();
		while(it.hasNext()){
			File fileNode = (File)it.next();
			fileNodes[count] = fileNode;
			count++;
		}
		Arrays.sort(fileNodes,new Comparator() { 
		    public int compare(Object obj1, Object obj2) { 
		    	if(obj1 instanceof File && obj2 instanceof File){
			        // 排序
			        File file1 = (File)obj1;
			        File file2 = (File)obj2;
			        
			        int result = 0;
			        if (file1.isDirectory()){
			          // 文件夹而言
			          if (file2.isDirectory()){
			        	result = file1.getName().toLowerCase().compareTo(file2.getName()
			            	.toLowerCase());
			          }
			          else{
			            result = -1;
			          }
			        }else{
			          // 文件而言
			          if (file2.isDirectory()){
			            result = 1;
			          }else{
			        	result = file1.getName().toLowerCase().compareTo(file2.getName()
			            	.toLowerCase());
			          }
			        }
			        return result;
		    	}
		    	else{
		    		return -1;
		    	}
		    } 
		});
		return fileNodes;
	}
}
