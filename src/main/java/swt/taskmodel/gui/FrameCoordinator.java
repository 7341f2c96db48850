/*
 * Keeps at most one frame per role model instance and per team instance, and one bindings viewer
 * per cooperation model instance, creating each on first request. Open instance frames are also
 * held in a list that notifyChanges walks, together with every bindings viewer. Closing an
 * instance frame removes it from every cache. reset swaps the engine and forgets all frames.
 * setDesktop must be called before the highlight methods, which bring frames to the front on that
 * desktop.
 */
package swt.taskmodel.gui;

import edu.uci.ics.jung.graph.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.ActorInfo;
import swt.taskmodel.common.info.CoopModelInstanceInfo;
import swt.taskmodel.common.info.RoleInfo;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.context.ContextRuntime;
import swt.taskmodel.common.instance.context.ContextVariableBinding;

public class FrameCoordinator implements InternalFrameListener {
	private ITMEngine engine;
	/**
	 * The key is (actor id, role model instance id); the cooperation instance id is not part of
	 * it.
	 */
	private Map<Pair<Integer>, InstanceViewFrame> roleViewer = new HashMap<Pair<Integer>, InstanceViewFrame>();
	private Map<Integer, InstanceViewFrame> teamViewer = new HashMap<Integer, InstanceViewFrame>();
	/**
	 * This holds every open team and role frame that needs change notices, also several frames of
	 * one task model instance.
	 */
	private List<InstanceViewFrame> allViewer = new ArrayList<InstanceViewFrame>();
	private Map<Integer, BindingsViewer> bindingsViewers = new HashMap<Integer, BindingsViewer>();
	private JDesktopPane desktop;
	
	public FrameCoordinator(ITMEngine engine) {
		this.engine = engine;
	}
	
	public InstanceViewFrame getRoleFrame(ActorInfo actorInfo, int coopModelInstanceId, RoleInfo roleInfo, int roleModelInstanceId) throws Exception {
		// A fresh Pair is used for the lookup, so matching relies on Pair comparing its two
		// elements.
		InstanceViewFrame result = roleViewer.get(new Pair<Integer>(actorInfo.id, roleModelInstanceId));
		if (result == null) { // role instance not opened yet?
			ModelInstance taskModelInstance = engine.getRoleModelInstanceTMInstance(coopModelInstanceId, roleInfo.id, roleModelInstanceId);
			result = new InstanceViewFrame(this, engine, actorInfo, coopModelInstanceId, roleModelInstanceId, taskModelInstance);
			
			result.addInternalFrameListener(this);
			roleViewer.put(new Pair<Integer>(actorInfo.id, roleModelInstanceId), result);
			allViewer.add(result);
		}
		return result;
	}
	
	public InstanceViewFrame getTeamFrame(int coopModelInstanceId) throws Exception {
		InstanceViewFrame result = teamViewer.get(coopModelInstanceId);
		if (result == null) {
			ModelInstance teamModelInstance = engine.getCoopModelInstanceTMInstance(coopModelInstanceId);
			// A null actor and role instance id -1 mark this frame as the team view.
			result = new InstanceViewFrame(this, engine, null, coopModelInstanceId, -1, teamModelInstance);
			
			result.addInternalFrameListener(this);
			teamViewer.put(coopModelInstanceId, result);
			allViewer.add(result);
		}
		return result;
	}
	
	public BindingsViewer getBindingsViewer(int coopModelInstanceId) {
		BindingsViewer result = bindingsViewers.get(coopModelInstanceId);
		if (result == null) {
			CoopModelInstance cmi = engine.getCoopModelInstance(coopModelInstanceId);
			// Bindings viewers get no frame listener, so they stay cached after closing and a
			// later call returns the same object until reset.
			result = new BindingsViewer(cmi.getInfo(), cmi.getContextRegistryRuntime(), this);
			bindingsViewers.put(coopModelInstanceId, result);
		}
		return result;
	}
	
	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		// The cast holds only because this listener is registered solely on InstanceViewFrames.
		InstanceViewFrame oldFrame = (InstanceViewFrame) e.getInternalFrame();
		allViewer.remove(oldFrame);
		// Removing through values() drops the entry whose value is this frame; each frame is
		// stored under one key.
		teamViewer.values().remove(oldFrame);
		roleViewer.values().remove(oldFrame);
	}

	// unused callbacks
	@Override
	public void internalFrameActivated(InternalFrameEvent e) {}
	@Override
	public void internalFrameClosing(InternalFrameEvent e) {}
	@Override
	public void internalFrameDeactivated(InternalFrameEvent e) {}
	@Override
	public void internalFrameDeiconified(InternalFrameEvent e) {}
	@Override
	public void internalFrameIconified(InternalFrameEvent e) {}
	@Override
	public void internalFrameOpened(InternalFrameEvent e) {}

	/**
	 * Every open frame is told, including the one passed in, and then every cached bindings viewer
	 * rebuilds its tree.
	 */
	public void notifyChanges(InstanceViewFrame instanceViewFrame) {
		for (InstanceViewFrame viewFrame : allViewer) {
			viewFrame.changesSomewhere();
		}
		for (BindingsViewer bindingsViewer : bindingsViewers.values()) {
			bindingsViewer.updateContent();
		}
	}

	public void reset(ITMEngine engine) {
		this.engine = engine;
		// Only references are dropped; frames still on the desktop stay open but no longer get
		// notices.
		allViewer.clear();
		roleViewer.clear();
		teamViewer.clear();
		bindingsViewers.clear();
	}

	public void highlightBindingCoop(CoopModelInstanceInfo coopModelInstanceInfo, ContextRuntime contextRuntime) {
		// Looked up by the cooperation instance id, the same key getTeamFrame uses; no frame is
		// created here.
		InstanceViewFrame teamFrame = teamViewer.get(coopModelInstanceInfo.id);
		// team frame may not be open
		if (teamFrame == null) return;
		desktop.moveToFront(teamFrame);
		teamFrame.highlightBindingTask(contextRuntime.getTargetCoopTaskInstance());
	}

	public void highlightBindingRole(CoopModelInstanceInfo coopModelInstanceInfo, ContextVariableBinding contextVariableBinding) {
		try {
			// Builds the same key as getRoleFrame, with the creator's id standing as actor id.
			int actorId = contextVariableBinding.roleModelInstance.getCreator().getId();
			int rmiId = contextVariableBinding.roleModelInstance.getId();
			Pair<Integer> roleFrameIdentifier = new Pair<Integer>(actorId, rmiId);
			
			InstanceViewFrame roleFrame = roleViewer.get(roleFrameIdentifier);
			desktop.moveToFront(roleFrame);
			roleFrame.highlightBindingTask(contextVariableBinding.roleTaskInstance);
		}
		catch (Exception e) {}
	}

	public void setDesktop(JDesktopPane desktop) {
		this.desktop = desktop;
	}
}
