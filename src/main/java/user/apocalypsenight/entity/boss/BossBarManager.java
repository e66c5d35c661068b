/*
 * Keeps one server boss bar per boss UUID in a shared concurrent map. Bars are created by
 * register, refreshed by tickBoss, and dropped by unregister or by serverTick's sweep. tickBoss
 * writes progress, name and colour on every call, but it recomputes viewers at most once every 10
 * game ticks, adding nearby players and removing those that are too far away or in another
 * dimension.
 */
package user.apocalypsenight.entity.boss;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * Boss 血條（ServerBossEvent）統一管理器。
 *
 * <ul>
 *   <li>預設白條</li>
 *   <li>進入第二階段後變紅條</li>
 *   <li>只顯示給 BOSS 周圍 96 格內的玩家</li>
 * </ul>
 */
public class BossBarManager {
	/**
	 * nextViewerSyncTick starts at 0, so the first tickBoss call syncs viewers immediately.
	 */
	private static class Entry {
		final UUID mobId;
		final UUID ownerId;
		final ServerBossEvent bar;
		long nextViewerSyncTick = 0L;

		Entry(UUID mobId, UUID ownerId, ServerBossEvent bar) {
			this.mobId = mobId;
			this.ownerId = ownerId;
			this.bar = bar;
		}
	}

	private static final Map<UUID, Entry> BARS = new ConcurrentHashMap<>();

	private static final double VIEW_RANGE = 96.0D;
	private static final int VIEWER_SYNC_INTERVAL_TICKS = 10;

	private static final BossEvent.BossBarColor COLOR_PHASE1 = BossEvent.BossBarColor.WHITE;
	private static final BossEvent.BossBarColor COLOR_PHASE2 = BossEvent.BossBarColor.RED;
	private static final BossEvent.BossBarOverlay OVERLAY = BossEvent.BossBarOverlay.PROGRESS;

	public static void register(Mob boss, UUID ownerId) {
		if ((boss == null) || (ownerId == null))
			return;
		if (!(boss.m_9236_() instanceof ServerLevel))
			return;
		UUID mobId = boss.m_20148_();
		// A repeat registration for the same mob is ignored, so the first bar and owner stay.
		if (BARS.containsKey(mobId))
			return;
		ServerBossEvent bar = new ServerBossEvent(boss.m_5446_(), COLOR_PHASE1, OVERLAY);
		bar.m_7003_(false);
		bar.m_7005_(false);
		bar.m_7006_(false);
		BARS.put(mobId, new Entry(mobId, ownerId, bar));
		// 立刻上色/掛名一次
		tickBoss(boss);
	}

	public static void unregister(Entity boss) {
		if (boss == null)
			return;
		Entry e = BARS.remove(boss.m_20148_());
		if (e == null)
			return;
		// 立刻隱藏給所有觀看者
		for (ServerPlayer p : e.bar.m_8324_().toArray(new ServerPlayer[0])) {
			e.bar.m_6539_(p);
		}
	}

	/**
	 * 更新血量與顏色，並同步觀看者（最小 10 tick）。
	 */
	public static void tickBoss(Mob boss) {
		if (boss == null)
			return;
		if (!(boss.m_9236_() instanceof ServerLevel sl))
			return;
		Entry e = BARS.get(boss.m_20148_());
		if (e == null)
			return;
		// 血量百分比 + 名稱（code_ 系列用 displayedMaxHealth 計算）
		String path = null;
		var typeId = EntityType.m_20613_(boss.m_6095_());
		if (typeId != null)
			path = typeId.m_135815_();
		// code_ types show their displayed health instead: 12.3 of 50 gives the name suffix 13/50
		// and progress 0.246.
		final boolean isCode = (path != null) && path.startsWith("code_");

		float max = boss.m_21233_();
		float hp = boss.m_21223_();
		float pct;
		if (isCode && (boss instanceof BossMatouBaseEntity b)) {
			double shownMax = b.getDisplayedMaxHealth();
			double shownHp = b.getDisplayedHealth();
			pct = (shownMax <= 0.0D) ? 0.0F : (float) (shownHp / shownMax);
			// 顯示對齊：X/Y（向上取整）
			e.bar.m_6456_(Component.m_237113_(boss.m_5446_().getString() + " " + (int) Math.ceil(shownHp) + "/" + (int) Math.ceil(shownMax)));
		} else {
			pct = (max <= 0F) ? 0F : (hp / max);
			e.bar.m_6456_(boss.m_5446_());
		}
		// Progress is clamped to the range 0 to 1, covering health above the maximum or below
		// zero.
		if (pct < 0F)
			pct = 0F;
		if (pct > 1F)
			pct = 1F;
		e.bar.m_142711_(pct);
		
		// code_red/blue/green 使用固定顏色，其餘依第二階段旗標決定
		if ("code_red".equals(path)) {
			e.bar.m_6451_(BossEvent.BossBarColor.RED);
		} else if ("code_blue".equals(path)) {
			e.bar.m_6451_(BossEvent.BossBarColor.BLUE);
		} else if ("code_green".equals(path)) {
			e.bar.m_6451_(BossEvent.BossBarColor.GREEN);
		} else {
			// Other types turn from white to red once the BossPhase2Triggered persistent flag is
			// set.
			boolean phase2 = boss.getPersistentData().m_128471_("BossPhase2Triggered");
			e.bar.m_6451_(phase2 ? COLOR_PHASE2 : COLOR_PHASE1);
		}
		// 同步觀看者（每 10 tick）
		long now = sl.m_46467_();
		if (now < e.nextViewerSyncTick)
			return;
		e.nextViewerSyncTick = now + VIEWER_SYNC_INTERVAL_TICKS;
		// 新進入範圍的玩家：加入
		AABB box = boss.m_20191_().m_82400_(VIEW_RANGE);
		for (ServerPlayer sp : sl.m_45976_(ServerPlayer.class, box)) {
			if (!e.bar.m_8324_().contains(sp)) {
				e.bar.m_6543_(sp);
			}
		}
		// 超出距離/離開該世界 -> 移除
		for (ServerPlayer sp : e.bar.m_8324_().toArray(new ServerPlayer[0])) {
			if (!sp.m_9236_().m_46472_().equals(sl.m_46472_())) {
				e.bar.m_6539_(sp);
				continue;
			}
			if (sp.m_20280_(boss) > (VIEW_RANGE * VIEW_RANGE)) {
				e.bar.m_6539_(sp);
			}
		}
	}

	/**
	 * 伺服器端安全清理：找不到或已死亡的 boss，移除其血條紀錄。
	 */
	public static void serverTick(net.minecraft.server.MinecraftServer server) {
		if ((BARS.isEmpty()) || (server == null))
			return;
		// Iterates over a snapshot so entries can be removed mid-loop; each entry searches every
		// level for its UUID, and an entity that is not a Mob counts as missing.
		for (Entry e : BARS.values().toArray(new Entry[0])) {
			// 遍歷所有 world 尋找該 mob
			ServerLevel level = server.m_129783_();
			Mob boss = null;
			for (ServerLevel sl : server.m_129785_()) {
				var ent = sl.m_8791_(e.mobId);
				if (ent instanceof Mob m) {
					boss = m;
					level = sl;
					break;
				}
			}
			if ((boss == null) || !boss.m_6084_()) {
				BARS.remove(e.mobId);
				for (ServerPlayer p : e.bar.m_8324_().toArray(new ServerPlayer[0])) {
					e.bar.m_6539_(p);
				}
				continue;
			}
		}
	}
}
