/*
 * Enriches each page of the fetch item list with display text taken from the configuration linked
 * to every row, and opens that linked configuration when its hyperlink is clicked. On every page
 * load, the keys of the page's rows are collected and the related records are fetched in one
 * batch. Each row then gets its configuration name, dimensionality, calculation fetch flag and
 * config type filled in according to the record's config type. A click on the fetchconfig column
 * re-reads the link, checks that the row still exists, and opens the matching configuration form
 * in a new main tab, in edit or view mode depending on the user's permission.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

/**
 *	数据采集项目列表插件
 */
public class FetchItemList extends AbstractListPlugin {
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		// The default provider is swapped for an anonymous subclass, so every page load, including
		// paging and refresh, passes through the enrichment below.
		args.setListDataProvider(new ListDataProvider(){
			@Override
			public DynamicObjectCollection getData(int start, int limit){
				// Only the requested slice (start, limit) is loaded, so the related lookup is
				// limited to the keys shown on this page.
				DynamicObjectCollection collection =  super.getData(start, limit);
				List<Long> pkIds = new ArrayList<>(collection.size());
				collection.forEach(row->{
					pkIds.add((Long) row.getPkValue());});
				// One batch query covers the whole page instead of one query per row; the result
				// is keyed by fetch item id.
				Map<Long, DynamicObject> relatedFetchItemMap = FetchConfigHelper.getRelatedFetchItemList(pkIds);
				// A null map leaves the page exactly as loaded.
				if (null==relatedFetchItemMap){
					return collection;
				}

				for (final DynamicObject dynamicObject : collection) {
					setFetchConfigData(relatedFetchItemMap,dynamicObject);
				}
				return collection;
			}
		});

	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
		// 查找功能 超链接无需关联表单
		if (listShowParameter.isLookUp()) {
			return;
		}
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		// Only the fetchconfig column is intercepted; hyperlinks in other columns keep the default
		// behaviour.
		if (SWCStringUtils.equals("fetchconfig", fieldName)) {
			clickFetchConfigHyperLink(args);
		}
	}

	/**
	 * Overwrites the fetchconfig, dimensionality, calculationfetch and configtype columns of one
	 * row with localized text. A row with no entry in the map returns early and keeps its loaded
	 * values.
	 */
	private void setFetchConfigData(Map<Long, DynamicObject> relatedFetchItemMap, DynamicObject dynamicObject) {
		long  fetchItem = dynamicObject.getLong("id");
		DynamicObject fetchItemObj = relatedFetchItemMap.get(fetchItem);
		if (null==fetchItemObj){
			return;
		}

		String dimensionality = "";
		String calTaskName = ResManager.loadKDString("核算任务", "FetchConfigEdit_9",
				"swc-hsbs-formplugin", new Object[0]);
		String calObjectName = ResManager.loadKDString("核算对象", "FetchConfigEdit_6",
				"swc-hsbs-formplugin", new Object[0]);
		// Value "1" shows the calculation task text and any other non-blank value shows the
		// calculation object text; a blank value leaves it empty.
		if (StringUtils.isNotBlank(fetchItemObj.getString("fetchconfig.dimensionality"))) {
			dimensionality = StringUtils.equals(fetchItemObj.getString("fetchconfig.dimensionality"), "1") ? calTaskName : calObjectName;
		}

		String calculationfetch = "";
		// Only the exact string "true" shows yes, and any other non-blank value shows no.
		if(StringUtils.isNotBlank(fetchItemObj.getString("fetchconfig.calculationfetch"))){
			final String openName = ResManager.loadKDString("是", "FetchConfigEdit_24",
					"swc-hsbs-formplugin", new Object[0]);
			final String closeName = ResManager.loadKDString("否", "FetchConfigEdit_25",
					"swc-hsbs-formplugin", new Object[0]);
			 calculationfetch = StringUtils.equals(fetchItemObj.getString("fetchconfig.calculationfetch"), "true") ? openName : closeName;
		}

		String configType = "";
		String fetchConfigType = fetchItemObj.getString("configtype");
		// Type "0" keeps the dimensionality and calculation fetch computed above. Type "1" forces
		// calculation object and no. Type "2" derives the dimensionality from custfetchconfig
		// instead, and also forces no.
		switch (fetchConfigType){
			case "0":{
				configType = ResManager.loadKDString("取数配置", "FetchConfigEdit_27",
						"swc-hsbs-formplugin", new Object[0]);
				dynamicObject.set("fetchconfig",fetchItemObj.get("fetchconfig.name"));
				break;
			}
			case "1":{
				configType = ResManager.loadKDString("薪酬结果取数配置", "FetchConfigEdit_28",
						"swc-hsbs-formplugin", new Object[0]);
				dimensionality = calObjectName;
				calculationfetch = ResManager.loadKDString("否", "FetchConfigEdit_25",
						"swc-hsbs-formplugin", new Object[0]);
				dynamicObject.set("fetchconfig",fetchItemObj.get("resultfetchconfig.name"));
				break;
			}
			case "2":{
				configType = ResManager.loadKDString("插件取数配置", "CustFetchConfigEdit_2",
						"swc-hsbs-formplugin", new Object[0]);
				dimensionality = StringUtils.equals(fetchItemObj.getString("custfetchconfig.dimensionality"), "1") ? calTaskName : calObjectName;
				calculationfetch = ResManager.loadKDString("否", "FetchConfigEdit_25",
						"swc-hsbs-formplugin", new Object[0]);
				dynamicObject.set("fetchconfig",fetchItemObj.get("custfetchconfig.name"));
				break;
			}
			// For any other type, the fetchconfig column keeps its loaded value and configtype
			// becomes empty.
			default:{
				break;
			}
		}
		dynamicObject.set("dimensionality",dimensionality);
		dynamicObject.set("calculationfetch",calculationfetch);
		dynamicObject.set("configtype",configType);
	}

	private void clickFetchConfigHyperLink(HyperLinkClickArgs args) {
		// Cancelling suppresses the default hyperlink action, so only the configuration form
		// opened below appears.
		args.setCancel(true);
		IListView listView = (IListView) getView();
		final long pkId = (Long) ObjectConverter.convert(listView.getFocusRowPkId(), Long.class, true);
		final QFilter qFilter = new QFilter("fetchitem", "=", pkId);
		// The link is looked up again from its fetchitem field rather than read from the list row,
		// so the form opens whatever the link holds at click time.
		DynamicObject dynamicObject = FetchConfigHelper.getRelatedFetchItemInfo(qFilter,"fetchconfig,resultfetchconfig,custfetchconfig,configtype");
		if (null == dynamicObject) {
			String errorTips = ResManager.loadKDString("数据已不存在。", "FetchConfigEdit_26",
					"swc-hsbs-formplugin", new Object[0]);
			getView().showErrorNotification(errorTips);
			return;
		}
		//判断当前界面有没有删除
		final long fetchItemId = (Long) listView.getFocusRowPkId();
		String formId = listView.getBillFormId();
		// A second check on the fetch item itself catches a row that was deleted after the list
		// was loaded.
		boolean isExists = SWCShowFormServiceHelper.isExists(fetchItemId, formId);
		if (!isExists) {
			String errorTips = ResManager.loadKDString("数据已不存在。", "FetchConfigEdit_26",
					"swc-hsbs-formplugin", new Object[0]);
			getView().showErrorNotification(errorTips);
			return;
		}


		String configtype = dynamicObject.getString("configtype");
		// The id defaults to the plain fetch config and is replaced below for types "1" and "2".
		long  fetchConfig =dynamicObject.getLong("fetchconfig.id");
		long  currUserId = RequestContext.get().getCurrUserId();
		boolean addFlag = false;
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		if (StringUtils.equals(configtype, "0")){
			baseShowParameter.setFormId("hsbs_fetchconfig");
			// The permission result chooses edit or view status further down; it stays false, and
			// so gives view mode, for any type other than "0", "1" or "2".
			addFlag = SWCPermissionServiceHelper.hasPerm(currUserId,"/UHLXNRR9KPZ", "hsbs_fetchconfig", "4715a0df000000ac");
		}
		if (StringUtils.equals(configtype, "1")){
			baseShowParameter.setFormId("hsbs_resultfetchconfig");
			addFlag = SWCPermissionServiceHelper.hasPerm(currUserId,"/UHLXNRR9KPZ", "hsbs_resultfetchconfig", "4715a0df000000ac");
			fetchConfig = dynamicObject.getLong("resultfetchconfig.id");
		}
		if (StringUtils.equals(configtype, "2")){
			baseShowParameter.setFormId("hsbs_custfetchconfig");
			addFlag = SWCPermissionServiceHelper.hasPerm(currUserId,"/UHLXNRR9KPZ", "hsbs_custfetchconfig", "4715a0df000000ac");
			fetchConfig = dynamicObject.getLong("custfetchconfig.id");
		}
		// 设置全屏
		baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		if (addFlag){
			baseShowParameter.setStatus(OperationStatus.EDIT);
		}else {
			baseShowParameter.setStatus(OperationStatus.VIEW);
		}
		baseShowParameter.setPkId(fetchConfig);
		// The page id joins the list's page id with the config id, for example "abc" and 100 give
		// "abcform100", so each configuration opened from this list gets its own page id.
		baseShowParameter.setPageId(this.getView().getPageId() + "form" + fetchConfig);
		this.getView().showForm(baseShowParameter);
	}
}
